/*
 * Handles cancel on the checking dialog: tells the manager the check was cancelled, then closes
 * the update screen.
 */
package com.velvilix.sdk.update;

import android.view.View;

/***
 * 处理点击正在检查 对话框取消
 * 
 *
 */
final class CancelCheckClickListener implements View.OnClickListener {
	final UpdateActivity activity;
	CancelCheckClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.manager.onCancelCheck();
		activity.finish();
	}
}
