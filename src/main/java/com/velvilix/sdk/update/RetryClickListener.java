/*
 * Asks the manager to retry a failed download; the screen is not finished, so the same dialog
 * stays shown.
 */
package com.velvilix.sdk.update;

import android.view.View;

/***
 * 处理对话框下载失败 重试
 * 
 *
 */
final class RetryClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	RetryClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.manager.onRetryDownload();
	}

}
