package com.velvilix.sdk.update;

import android.view.View;

/***
 * 最小化下载按钮
 * 点击下载， 下载对话框消失
 * 
 *
 */
final class HideDownloadClickListener implements View.OnClickListener {
	final  UpdateActivity activity;

	HideDownloadClickListener(UpdateActivity  activity) {
		this.activity = activity;
	}
	/**
	 * Pushes the current percent to the notification and closes the screen. The download is not
	 * cancelled.
	 */
	public final void onClick(View v) {
		activity.notification.update(activity.percent);
		activity.finish();
	}

}
