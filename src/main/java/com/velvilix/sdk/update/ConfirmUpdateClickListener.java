/*
 * Same steps as the download confirmation: an "update"/"sure" event, then
 * manager.onConfirmDownload, with the screen left open.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.velvilix.sdk.Analytics;

/***
 * 处理点击确认更新按钮
 * 
 *
 */
final class ConfirmUpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	ConfirmUpdateClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		Analytics.onEvent(activity,1,"update","sure");
		activity.manager.onConfirmDownload();
	}

}
