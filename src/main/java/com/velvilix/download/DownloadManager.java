/*
 * Gives app code a single entry point to the download subsystem. Commands such as create, start,
 * stop, delete and the task limit become intents with an action and extras, sent through
 * startService to DownloadService. Reads go to DownloadProvider.CONTENT_URI, either synchronously
 * through the ContentResolver or asynchronously through QueryHandler. The first getInstance call
 * builds the singleton, which starts the service at once, so later intents reach a running
 * service. A cached row count is kept and is only re-queried while it is zero.
 */
package com.velvilix.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velvilix.sdk.Analytics;
import com.velvilix.util.StorageUtil;

import java.io.File;

public final class DownloadManager {

	/**
	 * These characters are replaced by '_' in sanitizeFileName.
	 */
	private static final char INVALID_CHARS[] = new char[] { '\\', '/', ':',
			'*', '?', '"', '<', '>', '|' };

	private Context context;
	private QueryHandler queryHandler;

	/**
	 * Zero means "not loaded": getCachedCount re-queries whenever it is zero, including when the
	 * table really is empty.
	 */
	private int cachedCount;

	private static DownloadManager instance = null;

	/**
	 * Not synchronized, so the first call should come from a single thread; the application
	 * context is kept so the singleton holds no activity.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null)
			instance = new DownloadManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * Starting the service here means the command intents sent later are delivered to a service
	 * that is already running.
	 */
	private DownloadManager(Context ctx) {
		this.cachedCount = 0;

		this.context = ctx;
		this.queryHandler = new QueryHandler(this.context.getContentResolver());

		Intent intent = new Intent(this.context, DownloadService.class);
		this.context.startService(intent);
	}

	public final void stopService() {
		Intent intent = new Intent(this.context, DownloadService.class);
		this.context.stopService(intent);
	}

	/**
	 * Each listed character becomes '_', e.g. "a:b?.mp4" becomes "a_b_.mp4"; a null name throws
	 * inside the try, the exception is printed and null is returned.
	 */
	public static String sanitizeFileName(String name) {
		try {
			for (char c : INVALID_CHARS) {
				name = name.replace(c, '_');
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return name;
	}

	public final void setMaxTasks(int maxCount) {
		Intent intent = new Intent(this.context, DownloadService.class);
		// The limit travels as the "max_downloading_task_count" extra of a SET_MAX_TASK intent.
		intent.setAction("com.velvilix.download.SET_MAX_TASK")
				.putExtra("max_downloading_task_count", maxCount);
		this.context.startService(intent);
	}

	public final void queryTasks(int token, String[] projection, String selection,
			String[] selectionArgs, String orderBy, CursorCallback callback) {
		// The callback rides as the AsyncQueryHandler cookie; QueryHandler hands it the cursor on
		// the thread that created the handler, and the callback then owns that cursor.
		this.queryHandler.startQuery(token, callback, DownloadProvider.CONTENT_URI,
				projection, selection, selectionArgs, orderBy);
	}

	public final void startTask(long id) {
		Intent intent = new Intent(this.context, DownloadService.class);
		intent.setAction("com.velvilix.download.START_TASK").putExtra(
				"_id", id);
		this.context.startService(intent);
	}

	public final void startTasks(long[] ids) {
		Intent intent = new Intent(this.context, DownloadService.class);
		// The id array uses the same "_id" extra key as the single-id START_TASK intent, but its
		// value is a long[].
		intent.setAction("com.velvilix.download.START_CELL_TASKS").putExtra(
				"_id", ids);
		this.context.startService(intent);
	}

	/**
	 * Returns true only when a CREATE_TASK intent was sent; it does not confirm that the service
	 * inserted a row.
	 */
	public final boolean createTask(String url, String path, String referer) {
		boolean success = false;

		Analytics.onEvent(context, 1, "download", "all_nums");
		String label = StorageUtil.getFileName(path);
		Analytics.onEvent(context, 1, "download_name", label);

		StringBuilder sb = new StringBuilder();

		// The extension is replaced only when the last dot comes after the last slash:
		// "/sdcard/a.mp4" gives "/sdcard/a.vp", while "/sd.card/movie" keeps its name and becomes
		// "/sd.card/movie.vp".
		int dotPos = path.lastIndexOf(".");
		int slashPos = path.lastIndexOf("/");
		if (dotPos > slashPos) {
			sb.append(path.substring(0, dotPos));
		} else {
			sb.append(path);
		}

		path = sb.append(".vp").toString();
		File file = new File(path);

		boolean isExists = false;
		ContentResolver cr = this.context.getContentResolver();
		Cursor cursor = cr.query(DownloadProvider.CONTENT_URI,
				new String[] { "_id" },
				"url=?", 
				new String[] { url }, null);
		// A directory at the target path, a failed query (null cursor) or an existing row for the
		// URL all count as "exists", and creation is skipped.
		if (file.isDirectory() || cursor == null || cursor.getCount() != 0) {
			isExists = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		if (!isExists) {
			Intent intent = new Intent(this.context, DownloadService.class);
			intent.setAction("com.velvilix.download.CREATE_TASK")
					.putExtra("url", url)
					.putExtra("_path", path)
					.putExtra("referer", referer);
			this.context.startService(intent);
			success = true;
		}

		return success;
	}

	public final int getPendingCount() {
		// Counts the rows whose state column is 0.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.CONTENT_URI,
				new String[] { "_id" },
				"state=?",
				new String[] { new Integer(0).toString() }, null);
		if (cursor != null) {
			int nCount = cursor.getCount();
			cursor.close();
			return nCount;
		}

		return 0;
	}

	/**
	 * Overrides the lazily loaded count; setting 0 makes the next getCachedCount query the
	 * provider again.
	 */
	public final void setCachedCount(int count) {
		this.cachedCount = count;
	}

	public final void stopTask(long id) {
		Intent intent = new Intent(this.context, DownloadService.class);
		intent.setAction("com.velvilix.download.STOP_TASK").putExtra(
				"_id", id);
		this.context.startService(intent);
	}

	public final int getCachedCount() {
		// The full table is queried, and only the row count is kept.
		if (cachedCount == 0) {
			ContentResolver cr = this.context.getContentResolver();
			Cursor cursor = cr.query(DownloadProvider.CONTENT_URI,
					new String[] { "_id" }, null,
					null, null);
			if (cursor != null) {
				cachedCount = cursor.getCount();
				cursor.close();
			}
		}
		return cachedCount;
	}

	public final void deleteTask(long id) {
		// The analytics event is logged before the delete intent is sent, whether or not the
		// delete later succeeds.
		Analytics.onEvent(context, 1, "download", "remove_nums");

		Intent intent = new Intent(this.context, DownloadService.class);
		intent.setAction("com.velvilix.download.DELETE_TASK").putExtra(
				"_id", id);
		this.context.startService(intent);
	}
}
