/*
 * Builds the three forms of the update notification. All of them use id 1202, so each replaces the
 * one before and dismiss clears whichever is showing. Every tap, swipe and action button is a
 * broadcast PendingIntent whose action matches one that UpdateManager's receiver registered.
 */
package com.velvilix.sdk.update;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velvilix.videomaster.R;

/***
 * 更新的 1202 通知：发现新版本、下载进度、下载失败。
 * 点击和划掉通知、通知上的按钮都发广播给 UpdateReceiver
 *
 */
final class UpdateNotification {
	final UpdateManager manager;

	UpdateNotification(UpdateManager manager) {
		this.manager = manager;
	}

	/**
	 * 发现新版本：点击打开更新界面，划掉即拒绝更新
	 */
	final void showRelease(Release release) {
		notify(builder(R.string.update_new_release, "com.velvilix.videoplus.update")
				.setContentText(release.notes)
				.setDeleteIntent(broadcast("com.velvilix.videoplus.update.cancel")));
	}

	/**
	 * 下载进度：点击回到下载界面，“取消”按钮取消下载
	 */
	final void update(int percent) {
		notify(builder(R.string.update_downloading, "com.velvilix.videoplus.download")
				.setContentText(percent + "%").setProgress(100, percent, false)
				.setOngoing(true)
				.addAction(0, manager.context.getString(R.string.update_cancel),
						broadcast("com.velvilix.videoplus.download.cancel")));
	}

	/**
	 * 下载失败：点击显示下载失败的界面（可重试），划掉即放弃下载
	 */
	final void showFailed() {
		notify(builder(R.string.update_download_failed, "com.velvilix.videoplus.download.failed")
				.setAutoCancel(true)
				.setDeleteIntent(broadcast("com.velvilix.videoplus.download.failed.dismiss")));
	}

	final void dismiss() {
		manager.notificationManager.cancel(1202);
	}

	private NotificationCompat.Builder builder(int title, String clickAction) {
		return new NotificationCompat.Builder(manager.context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(manager.context.getString(title))
				.setContentIntent(broadcast(clickAction));
	}

	private PendingIntent broadcast(String action) {
		// Request code and flags are both 0, but each action string is different, so the
		// PendingIntents stay distinct and do not overwrite one another.
		return PendingIntent.getBroadcast(manager.context, 0, new Intent(action), 0);
	}

	private void notify(NotificationCompat.Builder builder) {
		manager.notificationManager.notify(1202, builder.build());
	}
}
