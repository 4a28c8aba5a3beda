/*
 * Broadcast receiver that passes every intent it receives to the activity's onBatteryChanged.
 * Which broadcasts arrive depends on the filter it is registered with.
 */
package com.velvilix.videomaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VodPlayReceiver extends BroadcastReceiver {

	final VodPlayActivity activity;
	
	VodPlayReceiver(final VodPlayActivity vodActivity) {
		this.activity = vodActivity;
	}

	/**
	 * The byte argument is ignored.
	 */
	VodPlayReceiver(final VodPlayActivity vodActivity, byte marker) {
		this(vodActivity);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onBatteryChanged(intent);
	}
	
}
