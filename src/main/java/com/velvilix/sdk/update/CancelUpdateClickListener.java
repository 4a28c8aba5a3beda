/*
 * Logs an "update"/"cancel" analytics event, tells the manager the update was declined through
 * onCancelUpdate, then closes the update screen.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.velvilix.sdk.Analytics;

/***
 * 点击取消更新按钮
 * 
 *
 */
final class CancelUpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	CancelUpdateClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		Analytics.onEvent(activity,1,"update","cancel");
		activity.manager.onCancelUpdate();
		activity.finish();
	}

}
