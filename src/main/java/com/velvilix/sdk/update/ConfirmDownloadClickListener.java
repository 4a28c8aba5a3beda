/*
 * Logs an "update"/"sure" analytics event, then asks the manager to confirm the download through
 * onConfirmDownload; the screen itself is left open.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.velvilix.sdk.Analytics;

/***
 * 处理点击下载确认按钮
 * 
 *
 */
final class ConfirmDownloadClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	ConfirmDownloadClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		Analytics.onEvent(activity,1,"update","sure");
		activity.manager.onConfirmDownload();
	}

}
