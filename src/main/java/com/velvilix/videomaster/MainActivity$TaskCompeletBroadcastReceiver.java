package com.velvilix.videomaster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velvilix.download.DownloadManager;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.util.StorageUtil;

public class MainActivity$TaskCompeletBroadcastReceiver extends BroadcastReceiver {
	final MainActivity mainActivity;
	Context context = null;
	MainActivity$TaskCompeletBroadcastReceiver selfReceiver;

	public MainActivity$TaskCompeletBroadcastReceiver(MainActivity mainActivity, Context context) {
		this.mainActivity = mainActivity;
		this.context = context;
		selfReceiver = this;
	}

	public final void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		context.registerReceiver(selfReceiver, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
			switch (intent.getIntExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE",
					-1)) {
				case 0:
					int taskCount = intent.getIntExtra("task_count", 0);
					mainActivity.updateTaskBadge(taskCount);
					MediaScanRequests.requestScanHighLight(mainActivity,
							intent.getStringExtra("_path"), true);
					Analytics.onEvent(mainActivity, 1, "download", "suc_nums");
					String tem = Long.toString(intent.getLongExtra(
							"elapsed", 0));
					if (!tem.isEmpty()) {
						Analytics.onEvent(mainActivity, 1,
								"download_suc_times", tem);
					}
					tem = Long.toString(intent
							.getLongExtra("_size", 0));
					if (!tem.isEmpty()) {
						Analytics.onEvent(mainActivity, 1,
								"download_suc_size", tem);
					}
					DownloadManager.getInstance(mainActivity).setCachedCount(taskCount);
					break;
				case 1:
					Analytics.onEvent(mainActivity, 1, "download", "fail_nums");
					String tag = StorageUtil.getFileName(intent
							.getStringExtra("_path"));
					Analytics.onEvent(mainActivity, 1,
							"download_fail_name", tag);
					break;
				case 2:
					String tem2 = Long.toString(intent
							.getLongExtra("_size", 0));
					if (!tem2.isEmpty()) {
						Analytics.onEvent(mainActivity, 1,
								"download_all_size", tem2);
					}
					break;
				case 3:
					int taskCount3 = intent.getIntExtra("task_count", 0);
					mainActivity.updateTaskBadge(taskCount3);
					DownloadManager.getInstance(mainActivity).setCachedCount(taskCount3);
					break;

				case 4:
					int taskCount4 = intent.getIntExtra("task_count", 0);
					mainActivity.updateTaskBadge(taskCount4);
					DownloadManager.getInstance(mainActivity).setCachedCount(taskCount4);

					String tem4 = Long.toString(intent.getLongExtra(
							"elapsed", 0));
					if (!tem4.isEmpty()) {
						Analytics.onEvent(mainActivity, 1,
								"download_remove_times", tem4);
					}
					break;
			}
		}
		else if (intent.getAction().equals("com.velvilix.download.receiver.NETWORK_CHANGE")) {
			long ids[] = intent.getLongArrayExtra("_id");
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			String cn = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			boolean appForeground = !TextUtils.isEmpty(cn)
					&& cn.equals(context.getPackageName());
			if (appForeground) {
				mainActivity.startActivity(new Intent(context, DialogActivity.class)
						.putExtra("_id", ids));
			}
			else {
				PendingIntent intent0 = PendingIntent.getActivity(context, 0, new Intent(
						context, DialogActivity.class).putExtra(
						"_id", ids), PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager nm = (NotificationManager) mainActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);

				String contentText = "\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ecf\u6682\u505c\uff0c\u70b9\u51fb\u67e5\u770b\u8be6\u60c5\u3002";
				String contentTitle = "\u5207\u6362\u52302G/3G\u7f51\u7edc";
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context).setSmallIcon(R.drawable.ic_launcher)
						.setTicker("\u7531\u4e8e\u60a8\u5207\u6362\u52302G/3G\u7f51\u7edc\uff0c\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ecf\u6682\u505c\uff0c\u70b9\u51fb\u67e5\u770b\u8be6\u60c5\u3002")
						.setContentTitle(contentTitle)
						.setContentText(contentText).setContentIntent(intent0)
						.setAutoCancel(true);

				nm.notify(0, builder.build());
			}
		}
	}
}
