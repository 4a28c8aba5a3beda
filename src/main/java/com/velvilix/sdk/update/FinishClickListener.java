/*
 * Click handler that only finishes the update screen; neither the manager nor the notification is
 * touched.
 */
package com.velvilix.sdk.update;

import android.view.View;

/***
 * 点击后关闭界面
 * 
 *
 */
final class FinishClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	FinishClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.finish();
	}

}
