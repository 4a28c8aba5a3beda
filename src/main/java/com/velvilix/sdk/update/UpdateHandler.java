/*
 * Applies download progress and state messages to the update screen, holding the screen only
 * through a weak reference so a queued message never keeps it alive; messages arriving after it is
 * collected are dropped.
 */
package com.velvilix.sdk.update;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvilix.videomaster.R;

import java.lang.ref.WeakReference;

final class UpdateHandler extends Handler {
	WeakReference activityRef;

	public UpdateHandler(UpdateActivity activity) {
		activityRef = new WeakReference(activity);
	}

	public final void handleMessage(Message msg) {
		UpdateActivity activity = (UpdateActivity) activityRef.get();
		if (activity == null) {// 界面已被回收
			return;
		}
		switch (msg.what) {
			case 1:
				// arg1 is bytes downloaded and arg2 the total; equal values, including both zero,
				// count as done, which dismisses the notification and closes the screen.
				if (msg.arg1 == msg.arg2) {// 下载完成
					activity.notification.dismiss();
					activity.finish();
				} else if ( activity.state == 2) {// 如果是下载状态
					activity.downloadedBytes = msg.arg1; // 已下载
					activity.totalBytes = msg.arg2; // 总共大小
					// Widened to long before multiplying, since 30,000,000 bytes times 100
					// overflows int; 5,242,880 of 20,971,520 gives 25.
					activity.percent = activity.totalBytes == 0 ? 0 :(int) (((long) activity.downloadedBytes * 100) / activity.totalBytes ); // 计算百分比
					ProgressBar progress = (ProgressBar) activity.findViewById(R.id.dlg_pro);
					progress.setProgress(activity.percent);
					progress.setMax(100);
					TextView tv_downloadState = (TextView) activity.findViewById(R.id.dlg_pro_state);
					tv_downloadState.setText(activity.getString(R.string.downloaded_size, msg.arg1 / (1024f * 1024f), msg.arg2 / (1024f * 1024f)));
					TextView tv_downloadPercent = (TextView) activity.findViewById(R.id.dlg_pro_percent);
					tv_downloadPercent.setText(activity.percent + "%");
				}
				break;
			case 2:
				if (msg.arg1 == 100) {
					activity.finish();
				} else {
					activity.notifyLayout(msg.arg1, msg.arg2);
				}
				break;
		}
	}
}
