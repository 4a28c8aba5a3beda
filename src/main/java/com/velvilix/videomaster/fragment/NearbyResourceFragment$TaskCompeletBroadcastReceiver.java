package com.velvilix.videomaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards download task status broadcasts to the fragment's queue badge.
 */
public class NearbyResourceFragment$TaskCompeletBroadcastReceiver extends BroadcastReceiver {
	Context context = null;
	final NearbyResourceFragment fragment;
	NearbyResourceFragment$TaskCompeletBroadcastReceiver selfRef;

	public NearbyResourceFragment$TaskCompeletBroadcastReceiver(final NearbyResourceFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
		selfRef = this;
	}

	public final void registerAction(String action) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		// Registers on the context given at construction, so that same context has to unregister
		// it.
		context.registerReceiver(selfRef, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
			// Only states 0, 3 and 4 update the badge. A missing state reads as -1 and is ignored,
			// and a missing "task_count" reads as 0, which hides the badge.
			int state = intent.getIntExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE", -1);
			switch (state) {
			case 0:
				fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
				break;
			case 3:
				fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
				break;
			case 4:
				fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
				break;
			}
		}
	}
}
