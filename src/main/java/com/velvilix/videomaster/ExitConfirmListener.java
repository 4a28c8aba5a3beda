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
	 * Result code 1 is the confirm answer, and ExitCancelListener returns 0.
	 */
	@Override
	public void onClick(View v) {
		activity.setResult(1);
		activity.finish();
	}
}
