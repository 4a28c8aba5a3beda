/*
 * Handles a pull-to-refresh gesture on the video list by clearing the last-updated label and
 * asking the fragment to rescan media.
 */
package com.velvilix.videomaster.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class AllVideosRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final LocalVideoFragment2 fragment;

    AllVideosRefreshListener(LocalVideoFragment2 localVideoFragment2) {
        fragment = localVideoFragment2;
    }

    @Override
    public final void onRefresh(PullToRefreshBase view) {
        view.getLoadingLayoutProxy().setLastUpdatedLabel("");
        fragment.refreshMedia();
    }
}
