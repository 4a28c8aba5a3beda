/*
 * Pull-to-refresh handler for the video list. It clears the last-updated label and asks
 * LocalVideoFragment for a rescan. LocalScanReceiver ends the refresh when the scan-end broadcast
 * arrives.
 */
package com.velvilix.videomaster.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class LocalRefreshListener implements PullToRefreshBase.OnRefreshListener {

  final LocalVideoFragment fragment;

  LocalRefreshListener(LocalVideoFragment localvideofragment) {
    super();
    fragment = localvideofragment;
  }

  @Override
  public final void onRefresh(PullToRefreshBase pulltorefreshbase) {
    pulltorefreshbase.getLoadingLayoutProxy().setLastUpdatedLabel("");
    fragment.scanMedia();
  }
}
