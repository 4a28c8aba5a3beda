package com.velvilix.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The "task" table of DatabaseHelper. Every operation works on the whole table with the caller's
 * selection, and every change is told to the observers of CONTENT_URI.
 */
public class DownloadProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.velvilix.videomaster.download");

	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(this, getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.velvilix.task";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query("task", projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns null when the row is refused, e.g. for a url that already has a task.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert("task", null, values);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update("task", values,
				selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete("task", selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}
}
