/*
 * Handles a tap in the episode list by switching the player to the tapped episode's resource. It
 * reads and writes shared state on the owning VodPlayActivity (isPlayError, playerParams,
 * playerView, currentUrl, episodeAdapter), so it must be built with the activity whose list it
 * listens to.
 */
package com.velvilix.videomaster;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videomaster.vod.EpisodeInfo;

final class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
    final VodPlayActivity vodActivity;

    EpisodeItemClickListener(VodPlayActivity vodPlayActivity) {
        vodActivity = vodPlayActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Setting isPlayError to true further down also makes this guard reject any later tap
        // until other code clears it, so a second tap during loading is ignored.
        if (!vodActivity.isPlayError && vodActivity.playerParams != null) {
            EpisodeInfo oldVideoInfo = vodActivity.playerParams.getCurrentEpisode();

            if (oldVideoInfo != null && oldVideoInfo.getResourceDataList() != null) {
                EpisodeInfo.SingleResourceData info = vodActivity.getResourceData(position);
                if (info != null) {
                    // A tap on the entry whose URL matches the current episode does nothing. For a
                    // different URL, this method does not start playback itself: it pauses, shows
                    // loading and records the new URL in currentUrl.
                    if (!info.mUrl.equals(oldVideoInfo.mUrl)) {
                        vodActivity.playerView.setBottomBarLock(true, vodActivity.playerParams);
                        vodActivity.playerView.hideCenterProgressView();
                        vodActivity.playerView.dimissVideoSeekBarThumb();
                        vodActivity.playerView
                                .showCircleLoading(R.string.vod_history_loading);
                        vodActivity.isPlayError = true;
                        vodActivity.playerView.hideEpisodeList();
                        vodActivity.pausePlayer(false);
                        vodActivity.currentUrl = info.mUrl;
                        vodActivity.episodeAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }
}
