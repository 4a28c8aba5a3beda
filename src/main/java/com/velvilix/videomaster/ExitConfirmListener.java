package com.velvilix.videomaster;

import android.view.View;

/**
 * 退出APP弹出框确定监听者,点击后退出应用
 * 
 */
final class ExitConfirmListener implements android.view.View.OnClickListener {

	final ExitDialogActivity activity;
	
	ExitConfirmListener(final ExitDialogActivity exitActivity) {
		this.activity = exitActivity;
	}

	/**
	 * Result code 0 is the confirm answer, and ExitCancelListener returns 1.
	 */
	@Override
	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
	}
}
