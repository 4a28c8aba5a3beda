/*
 * Click handler that only finishes the update screen; unlike the cancel listeners it sends nothing
 * to the manager.
 */
package com.velvilix.sdk.update;

import android.view.View;

/***
 * 关闭对话框
 * 
 *
 */
final class CloseClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	CloseClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.finish();
	}

}
