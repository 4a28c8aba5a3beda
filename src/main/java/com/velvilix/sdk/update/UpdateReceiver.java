/*
 * Turns the update broadcasts into calls on the shared UpdateManager: the update, download and
 * failure actions advance it through changeState, while the cancel and failure-dismiss actions
 * notify the release object and, when a screen is attached, move that screen to state 100.
 * Unmatched actions are ignored.
 */
package com.velvilix.sdk.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * 广播接收器
 * 
 *
 */
final class UpdateReceiver extends BroadcastReceiver {
	final UpdateManager manager;

	UpdateReceiver(UpdateManager manager) {
		this.manager = manager;
	}
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null action, or a missing release or notification manager, throws NullPointerException
		// inside this block; the catch only prints it, so the broadcast is dropped.
		try {
			if (action.equals("com.velvilix.videoplus.update")) {// 立即更新
				manager.notificationManager.cancel(1202);
				manager.changeState(1,
						manager.release.getReleaseType());
			} else if (action.equals("com.velvilix.videoplus.update.cancel")) {// 取消更新
				manager.release.onCancelUpdate();
				// The screen is optional. After a cancel it gets changeState(100, 0).
				if (manager.activity != null)
					manager.activity.changeState(100, 0);
			} else if (action.equals("com.velvilix.videoplus.download")) {// 确认下载
				manager.changeState(2, manager.release
						.getReleaseType());
			} else if (action.equals("com.velvilix.videoplus.download.cancel")) {// 取消下载
				manager.release.onCancelDownload();
				if (manager.activity != null)
					manager.activity.changeState(100, 0);
			} else if (action.equals("com.velvilix.videoplus.download.failed")) {// 下载失败并显示对话框
				manager.changeState(8, 0);
			}else if (action.equals("com.velvilix.videoplus.download.failed.dismiss")) {// 下载失败，对话框消失
				manager.release.onCancelDownload();
				if (manager.activity != null)
					manager.activity.changeState(100, 0);
			} 
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
