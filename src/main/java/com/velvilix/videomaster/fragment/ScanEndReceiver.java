/*
 * When the media scan-end broadcast arrives, it stops LocalVideoFragment2's pull-to-refresh state
 * and hides its spinner; broadcasts with a null or different action are ignored.
 */
package com.velvilix.videomaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScanEndReceiver extends BroadcastReceiver {
	final LocalVideoFragment2 fragment;

	private ScanEndReceiver(LocalVideoFragment2 localVideoFragment2) {
		super();
		this.fragment = localVideoFragment2;
	}

	/**
	 * The byte argument is ignored; the constructor only forwards to the private one.
	 */
	ScanEndReceiver(LocalVideoFragment2 localVideoFragment2, byte unused) {
		this(localVideoFragment2);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("com.velvilix.service.media.SCAN_FILE_END_ACTION")) {

			fragment.listView.onRefreshComplete();
			fragment.loadingView.clearAnimation();
			fragment.loadingView.setVisibility(View.GONE);
		}
	}
}
