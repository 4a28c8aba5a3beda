/*
 * Cancels the download through the manager and closes the update screen; when the screen's
 * updateType is 3, it also calls XPlayerApp.finishAllActivities after finishing this screen.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.velvilix.videomaster.XPlayerApp;

/***
 * 在取消按钮后调用：
 * 更新类型为 3 的时候，点击取消按钮，更新界面消失，并且程序关闭
 * 其他情况，点击取消按钮，更新界面消失
 *
 */
final class CancelDownloadClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	CancelDownloadClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.manager.onCancelDownload();
		if (activity.updateType == 3) {
			activity.finish();
			XPlayerApp.finishAllActivities();
		} else {
			activity.finish();
		}
	}

}
