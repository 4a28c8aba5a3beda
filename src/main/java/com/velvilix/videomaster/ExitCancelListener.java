package com.velvilix.videomaster;

import android.view.View;

/**
 * 退出APP弹出框取消监听者,点击取消后不退出应用
 */
final class ExitCancelListener implements android.view.View.OnClickListener {
	
	final ExitDialogActivity activity;
	
	ExitCancelListener(final ExitDialogActivity exitActivity) {
		this.activity = exitActivity;
	}
	
	/**
	 * Result code 1 is the cancel answer, and ExitConfirmListener returns 0.
	 */
	@Override
	public void onClick(View v) {
		activity.setResult(1);
		activity.finish();
	}
}
