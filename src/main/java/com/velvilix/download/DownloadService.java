package com.velvilix.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the tasks stored in DownloadProvider. At most maxTasks download at once and the others wait
 * in id order. DB states: 0 running, 1 paused, 2 completed, 3 waiting, 4 error.
 */
public class DownloadService extends Service implements TaskListener {

	Handler handler;

	private ServiceTicker ticker;

	// Tasks not yet completed, by row id, in id order. A waiting task has status NONE.
	private LinkedHashMap<Long, HttpTask> tasks = new LinkedHashMap<Long, HttpTask>();

	private int maxTasks;

	private boolean onCellNetwork;

	@Override
	public void onCreate() {
		super.onCreate();
		// HttpTasks bind their monitor to the thread that builds them, so all of them are built here.
		handler = new Handler();
		maxTasks = PreferenceManager.getDefaultSharedPreferences(this).getInt("task_count", 2);
		onCellNetwork = isCellNetwork();

		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null, null, null, "_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				if (state == 2) {
					continue;
				}
				HttpTask task = newTask(cursor.getString(cursor.getColumnIndex("url")),
						cursor.getString(cursor.getColumnIndex("_path")),
						cursor.getString(cursor.getColumnIndex("referer")));
				task.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
				task.fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
				task.elapsed = cursor.getLong(cursor.getColumnIndex("elapsed"));
				// Paused and failed tasks keep their state; running and waiting ones wait for a slot.
				if (state == 1) {
					task.status = HttpTask.Status.STOPPED;
				} else if (state == 4) {
					task.status = HttpTask.Status.ERROR;
				}
				tasks.put(cursor.getLong(cursor.getColumnIndex("_id")), task);
				if (state == 0) {
					refreshTasks(task);
				}
			}
			cursor.close();
		}

		ticker = new ServiceTicker(this);
		handler.post(ticker);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ("com.velvilix.download.CREATE_TASK".equals(action)) {
			createTask(intent.getStringExtra("url"), intent.getStringExtra("_path"),
					intent.getStringExtra("referer"));
		} else if ("com.velvilix.download.START_TASK".equals(action)) {
			startTask(intent.getLongExtra("_id", -1));
		} else if ("com.velvilix.download.START_CELL_TASKS".equals(action)) {
			long[] ids = intent.getLongArrayExtra("_id");
			if (ids != null) {
				for (long id : ids) {
					startTask(id);
				}
			}
		} else if ("com.velvilix.download.STOP_TASK".equals(action)) {
			HttpTask task = tasks.get(intent.getLongExtra("_id", -1));
			if (task != null) {
				task.stop();
				refreshTasks(task);
			}
		} else if ("com.velvilix.download.DELETE_TASK".equals(action)) {
			deleteTask(intent.getLongExtra("_id", -1));
		} else if ("com.velvilix.download.SET_MAX_TASK".equals(action)) {
			maxTasks = intent.getIntExtra("max_downloading_task_count", maxTasks);
		}
		updateState();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(ticker);
		// The rows keep their states, so the next start resumes what was running.
		for (HttpTask task : tasks.values()) {
			task.stop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private HttpTask newTask(String url, String path, String referer) {
		HttpTask task = new HttpTask(url, path);
		task.setReferer(referer == null ? "" : referer);
		task.setListener(this);
		return task;
	}

	private void createTask(String url, String path, String referer) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("_path", path);
		values.put("referer", referer);
		Uri uri = getContentResolver().insert(DownloadProvider.CONTENT_URI, values);
		if (uri != null) {
			tasks.put(ContentUris.parseId(uri), newTask(url, path, referer));
			sendBroadcast(statusIntent(3).putExtra("task_count", countTasks()));
		}
	}

	private void startTask(long id) {
		HttpTask task = tasks.get(id);
		// The task waits; updateState starts it when a slot is free.
		if (task != null && task.getStatus() != HttpTask.Status.DOWNLOADING) {
			task.status = HttpTask.Status.NONE;
			refreshTasks(task);
		}
	}

	private void deleteTask(long id) {
		HttpTask task = tasks.remove(id);
		long elapsed = 0;
		if (task != null) {
			task.cancel();
			elapsed = task.getElapsed();
		}
		if (getContentResolver().delete(DownloadProvider.CONTENT_URI, "_id=?",
				new String[] { Long.toString(id) }) > 0) {
			sendBroadcast(statusIntent(4).putExtra("task_count", countTasks())
					.putExtra("elapsed", elapsed));
		}
	}

	/**
	 * Writes the progress and state of one task, or of every running task when task is null.
	 */
	final void refreshTasks(HttpTask task) {
		for (Map.Entry<Long, HttpTask> entry : tasks.entrySet()) {
			HttpTask t = entry.getValue();
			if (task == null ? t.getStatus() != HttpTask.Status.DOWNLOADING : t != task) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("downloaded", t.getDownloaded());
			values.put("_size", t.getFileSize());
			values.put("speed", t.getStatus() == HttpTask.Status.DOWNLOADING ? t.getSpeed() : 0);
			values.put("elapsed", t.getElapsed());
			values.put("state", stateOf(t));
			getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=?",
					new String[] { entry.getKey().toString() });
		}
	}

	private static int stateOf(HttpTask task) {
		switch (task.getStatus()) {
		case DOWNLOADING:
			return 0;
		case STOPPED:
			return 1;
		case COMPLETED:
			return 2;
		case ERROR:
			return 4;
		default:
			return 3;
		}
	}

	/**
	 * Pauses the running and waiting tasks on a switch to mobile data and asks the user, then
	 * keeps maxTasks tasks running: the ones over the limit go back to waiting, waiting ones start.
	 */
	final void updateState() {
		boolean cell = isCellNetwork();
		if (cell && !onCellNetwork) {
			ArrayList<Long> paused = new ArrayList<Long>();
			for (Map.Entry<Long, HttpTask> entry : tasks.entrySet()) {
				HttpTask task = entry.getValue();
				if (task.getStatus() == HttpTask.Status.DOWNLOADING
						|| task.getStatus() == HttpTask.Status.NONE) {
					task.stop();
					refreshTasks(task);
					paused.add(entry.getKey());
				}
			}
			if (!paused.isEmpty()) {
				long[] ids = new long[paused.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = paused.get(i);
				}
				sendBroadcast(new Intent("com.velvilix.download.receiver.NETWORK_CHANGE")
						.putExtra("_id", ids));
			}
		}
		onCellNetwork = cell;

		int running = 0;
		for (HttpTask task : tasks.values()) {
			if (task.getStatus() == HttpTask.Status.DOWNLOADING && ++running > maxTasks) {
				task.stop();
				task.status = HttpTask.Status.NONE;
				refreshTasks(task);
			}
		}
		for (HttpTask task : tasks.values()) {
			if (running < maxTasks && task.getStatus() == HttpTask.Status.NONE) {
				task.start();
				running++;
			}
		}
	}

	private boolean isCellNetwork() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private int countTasks() {
		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI,
				new String[] { "_id" }, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	private Intent statusIntent(int state) {
		return new Intent("com.velvilix.download.receiver.TASK_STATUS_CHANGE")
				.putExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE", state);
	}

	/**
	 * Called by each task's monitor once a second; a finished or failed task frees its slot.
	 */
	@Override
	public void onTaskUpdated(HttpTask task) {
		if (task.getStatus() == HttpTask.Status.COMPLETED) {
			refreshTasks(task);
			tasks.values().remove(task);
			sendBroadcast(statusIntent(0).putExtra("task_count", countTasks())
					.putExtra("_path", task.getPath()).putExtra("elapsed", task.getElapsed())
					.putExtra("_size", task.getFileSize()));
			updateState();
		} else if (task.getStatus() == HttpTask.Status.ERROR) {
			refreshTasks(task);
			sendBroadcast(statusIntent(1).putExtra("_path", task.getPath()));
			updateState();
		}
	}

	/**
	 * Runs on the download thread when a download from zero has its first block, so its size is
	 * known.
	 */
	@Override
	public void onFirstBlock(HttpTask task) {
		sendBroadcast(statusIntent(2).putExtra("_size", task.getFileSize()));
	}
}
