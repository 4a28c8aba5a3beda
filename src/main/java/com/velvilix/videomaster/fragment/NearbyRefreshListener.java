/*
 * Retry button for NearbyFragment's fail page: it hides the page, shows the account list again and
 * asks it to refresh.
 */
package com.velvilix.videomaster.fragment;

import android.view.View;

final class NearbyRefreshListener implements View.OnClickListener {
    final NearbyFragment fragment;

    NearbyRefreshListener(NearbyFragment nearbyFragment) {
        this.fragment = nearbyFragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.failHintLayout.setVisibility(View.GONE);
        this.fragment.listView.setVisibility(View.VISIBLE);
        this.fragment.listView.refreshListview();
    }

}
