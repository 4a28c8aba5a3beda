/*
 * Click handler that only finishes the update screen, with no manager call, like the close and
 * finish listeners.
 */
package com.velvilix.sdk.update;

import android.view.View;

/**
 * 
 * 对话框 取消按钮
 *
 */
final class DismissClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	DismissClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.finish();

	}

}
