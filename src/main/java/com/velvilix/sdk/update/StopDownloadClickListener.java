package com.velvilix.sdk.update;

import android.view.View;

/***
 * 对话框点击取消，停止下载并关闭界面
 * 
 *
 */

final class StopDownloadClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	StopDownloadClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	/**
	 * Dismisses the notification, cancels the download, and then closes the screen.
	 */
	public final void onClick(View v) {
		activity.notification.dismiss();
		activity.manager.onCancelDownload();
		activity.finish();
	}

}
