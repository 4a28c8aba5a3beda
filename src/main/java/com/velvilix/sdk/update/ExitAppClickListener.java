/*
 * Dismisses the download notification, cancels the download through the manager, closes this
 * screen and then calls XPlayerApp.finishAllActivities, in that order.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.velvilix.videomaster.XPlayerApp;

/***
 * 对话框取消下载，退出程序
 * 
 *
 */
final class ExitAppClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	ExitAppClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.notification.dismiss();
		activity.manager.onCancelDownload();
		activity.finish();
		XPlayerApp.finishAllActivities();
	}
}
