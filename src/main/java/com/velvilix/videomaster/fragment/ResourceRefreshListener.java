/*
 * Retry button for NearbyResourceFragment's fail page: it hides the page, shows the list again and
 * asks it to refresh.
 */
package com.velvilix.videomaster.fragment;

import android.view.View;

final class ResourceRefreshListener implements
		View.OnClickListener {

	final NearbyResourceFragment fragment;

	ResourceRefreshListener(NearbyResourceFragment fragment) {
		super();
		this.fragment = fragment;

	}

	@Override
	public final void onClick(View v) {

		fragment.failHintLayout.setVisibility(View.GONE);
		fragment.listView.setVisibility(View.VISIBLE);
		fragment.listView.refreshListview();
	}
}
