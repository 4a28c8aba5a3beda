/*
 * Reacts to the media service's scan-end broadcast by ending the list's pull-to-refresh and
 * stopping and hiding the spinner. It does not requery the list; requeries come only from
 * MediaChangeObserver and onCreateView.
 */
package com.velvilix.videomaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class LocalScanReceiver extends BroadcastReceiver {

    final LocalVideoFragment fragment;

    LocalScanReceiver(LocalVideoFragment localVideoFragment) {
      super();
      fragment = localVideoFragment;
    }

    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ((action != null) && (action.equals("com.velvilix.service.media.SCAN_FILE_END_ACTION"))) {
        fragment.listView.onRefreshComplete();
        fragment.loadingView.clearAnimation();
        fragment.loadingView.setVisibility(View.GONE);
      }
    }
}
