/*
 * Runs the app-update flow as a process-wide singleton. Check results come in through onCheckStart
 * and onChecked. changeState either passes a state to the open UpdateActivity or launches one, and
 * the screen's listeners call back through the package-private on* methods. A confirmed download
 * runs on its own thread, reports progress to the screen and to notification 1202, and at the end
 * either starts the system installer, deletes the file, or shows the failure. The activity,
 * starting and downloading fields are shared between the UI thread and that download thread.
 */
package com.velvilix.sdk.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.velvilix.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 更新管理：接收 LeoStat 检查的结果，切换更新界面的状态，
 * 下载安装包（进度显示在界面和 1202 通知上），下载完成后交给系统安装
 *
 */
public final class UpdateManager {
	private static UpdateManager instance;

	final Context context;
	final NotificationManager notificationManager;
	final UpdateNotification notification;
	Release release;
	// 打开着的更新界面，没有时为 null
	volatile UpdateActivity activity;
	// 界面已启动、还没创建好（starting）时它要显示的状态和类型
	boolean starting;
	int startState;
	int startType;
	// 用户点的检查还在进行（没有取消）
	private boolean checking;
	private volatile boolean downloading;

	/**
	 * Synchronized so that racing first calls still build only one manager, and it keeps the
	 * application context so that it does not hold on to an activity.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null)
			instance = new UpdateManager(context.getApplicationContext());
		return instance;
	}

	private UpdateManager(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new UpdateNotification(this);
		// These are the actions the notification's PendingIntents broadcast; the receiver turns
		// taps and swipes back into manager calls.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velvilix.videoplus.update");
		filter.addAction("com.velvilix.videoplus.update.cancel");
		filter.addAction("com.velvilix.videoplus.download");
		filter.addAction("com.velvilix.videoplus.download.cancel");
		filter.addAction("com.velvilix.videoplus.download.failed");
		filter.addAction("com.velvilix.videoplus.download.failed.dismiss");
		context.registerReceiver(new UpdateReceiver(this), filter);
	}

	/**
	 * 用户点了检查更新：显示“正在检查”
	 */
	public final void onCheckStart() {
		checking = true;
		changeState(3, 0);
	}

	/**
	 * 检查结束（主线程）。found 为 null 表示没有更新的版本，failed 表示没有连上服务器。
	 * 用户点的检查把结果显示在界面上（没有新版本时界面关闭）；
	 * 自动检查只为强制更新（类型 3）打开界面，其他新版本发通知
	 */
	public final void onChecked(Release found, boolean failed, boolean manual) {
		// 同一个版本保留原来的对象，用户的选择和下载跟着它
		if (found != null && (release == null || release.versionCode != found.versionCode))
			release = found;
		if (manual) {
			// If the user cancelled the check, onCancelCheck has cleared checking and this result
			// is dropped.
			if (checking) {
				checking = false;
				if (found != null)
					changeState(1, release.getReleaseType());
				else
					changeState(failed ? 4 : 100, 0);
			}
		} else if (found != null) {
			if (release.getReleaseType() == 3)
				changeState(1, 3);
			else if (!release.declined && !downloading)
				notification.showRelease(release);
		}
	}

	/**
	 * 界面打开着就让它换到这个状态（100 为关闭），否则打开界面（只打开一个，
	 * 创建时显示最后的状态）
	 */
	final void changeState(int state, int type) {
		// The volatile field is read once, so the null test and the call use the same screen even
		// if it is destroyed in between.
		UpdateActivity screen = activity;
		if (screen != null) {
			screen.changeState(state, type);
		} else if (starting || state != 100) {
			startState = state;
			startType = type;
			// Only one launch happens while starting is set; later states overwrite startState, so
			// the new screen opens on the latest one, for example 3 then 1 before creation gives
			// 1.
			if (!starting) {
				starting = true;
				// NEW_TASK is required because the context is the application context, not an
				// activity.
				context.startActivity(new Intent(context, UpdateActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	final void onCancelCheck() {
		checking = false;
	}

	final void onCancelUpdate() {
		release.onCancelUpdate();
		notificationManager.cancel(1202);
	}

	final void onCancelDownload() {
		release.onCancelDownload();
	}

	final void onConfirmDownload() {
		changeState(2, release.getReleaseType());
		// Reset before the thread check: a retry after a cancel works, and confirming again while
		// a cancelled download is still running lets that thread carry on.
		release.downloadCancelled = false;
		if (!downloading) {
			downloading = true;
			// Captured so that a release replaced by a later check does not change the file this
			// thread writes or the flag it watches.
			final Release target = release;
			new Thread("UpdateDownload") {
				public void run() {
					download(target);
				}
			}.start();
		}
	}

	final void onRetryDownload() {
		onConfirmDownload();
	}

	/**
	 * 下载线程：每个百分点更新一次界面和通知。完成后关闭界面并打开安装；
	 * 取消时删掉文件；失败时界面显示状态 8，界面已关闭则发失败通知
	 */
	private void download(Release target) {
		File apk = new File(StorageUtil.getRootDir(), "update_" + target.versionCode + ".apk");
		int done = 0;
		int total = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(target.apkUrl)
					.openConnection();
			// getContentLength gives -1 when the size is unknown; progress then stays at 0 and the
			// completion test below fails, so such a download ends in the failure branch.
			total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[1024];
				int percent = -1;
				int count;
				while (!target.downloadCancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// The long cast keeps done times 100 from overflowing int above about 21 MB;
					// for example 512000 of 2048000 bytes gives 25.
					int current = total > 0 ? (int) ((long) done * 100 / total) : 0;
					// Updates happen only when the percent changes, and never on the final chunk;
					// the final progress is sent after the loop, only on success.
					if (current != percent && done != total) {
						percent = current;
						notification.update(percent);
						UpdateActivity screen = activity;
						if (screen != null)
							screen.handler.obtainMessage(1, done, total).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after both normal completion and an IOException; the outcome is decided by the
		// cancel flag and the byte counts alone.
		downloading = false;
		// The notification is cleared in every case, and the failure branch then posts its own.
		notification.dismiss();
		UpdateActivity screen = activity;
		if (target.downloadCancelled) {
			apk.delete();
		} else if (total > 0 && done == total) {
			if (screen != null)
				screen.handler.obtainMessage(1, done, total).sendToTarget();
			context.startActivity(new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			apk.delete();
			if (screen != null)
				screen.changeState(8, 0);
			else
				notification.showFailed();
		}
	}
}
