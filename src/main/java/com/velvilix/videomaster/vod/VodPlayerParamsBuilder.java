/*
 * Turns source strings into player params, one episode per source, with the URL and title both set
 * to the source. fromSystem picks the source type, a null array gives no episodes, and the current
 * episode is set last.
 */
package com.velvilix.videomaster.vod;

import android.text.TextUtils;

/**
 * 播放参数构造工具类
 */
public final class VodPlayerParamsBuilder {
    private static final String TAG = VodPlayerParamsBuilder.class.getName();

    public static VodPlayerParams buildParams(String[] sources, int curEpisode, boolean fromSystem) {
        VodPlayerParams mVodPlayerParams = new VodPlayerParams(fromSystem == true ? VodPlayerParams.VodSourceType.local_system : VodPlayerParams.VodSourceType.local_appinner);
        final int episodeCount = sources != null ? sources.length : 0;
        EpisodeInfo episode = null;
        int i;
        for (i = 0; i < episodeCount; i++) {
            episode = new EpisodeInfo();
            // Only names ending in .mp4 count as mp4, ignoring case and surrounding spaces; null
            // or empty entries and every other ending fall back to flv.
            if (TextUtils.isEmpty(sources[i]) || !sources[i].toLowerCase().trim().endsWith(".mp4")) {
                episode.mVodVideoFormat = EpisodeInfo.VodVideoFormat.flv;
            }
            else {
                episode.mVodVideoFormat = EpisodeInfo.VodVideoFormat.mp4;
            }
            // Flags follow position. With three sources, index 0 gets next only, 1 gets both and 2
            // gets prev only; a single source reaches the one-video branch and gets neither.
            if (i == 0 && i + 1 < episodeCount) {
                // first video
                episode.mHavePrev = false;
                episode.mHaveNext = true;
            } else if (i - 1 >= 0 && i + 1 >= episodeCount) {
                // last video
                episode.mHavePrev = true;
                episode.mHaveNext = false;
            } else if (episodeCount == 1) {
                // one video
                episode.mHavePrev = false;
                episode.mHaveNext = false;
            } else {
                // medium video
                episode.mHavePrev = true;
                episode.mHaveNext = true;
            }
            episode.mUrl = sources[i];
            // init episode title
            episode.mTitle = sources[i];
            mVodPlayerParams.addEpisode(episode);
        }
        mVodPlayerParams.setCurEpisode(curEpisode);
        return mVodPlayerParams;
    }
}
