/*
 * Exposes one SQLite table, media, through a ContentProvider: insert refuses a row whose _path is
 * already stored, and each successful write notifies observers of CONTENT_URI whatever URI was
 * passed in. Failures never propagate to the caller; they come back as 0 or null.
 */
package com.velvilix.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.velvilix.videomaster.media");
	/**
	 * Created in onCreate; every other method goes through it, so none of them works before
	 * onCreate has run.
	 */
	private MediaDbHelper dbHelper = null;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	static {
		URI_MATCHER.addURI("media", "video", MEDIA);
		URI_MATCHER.addURI("media", "video/#", MEDIA_ID);
	}

	/**
	 * The path escaped for "_path like ? escape '\'", so that a '_' or '%' in it matches only
	 * itself.
	 */
	public static String escapeLike(String path) {
		// Backslash is escaped first so the escapes added for % and _ are not doubled: a_b%c
		// becomes a\_b\%c.
		return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			count = dbHelper.getWritableDatabase().delete("media",
					selection, selectionArgs);
			// Observers are told of a change even when no row matched and nothing was deleted.
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The same type string is returned for every URI.
		return "leo.xplayer.media/media";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		String path = values.getAsString("_path");
		if (path == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().query("media",
					null, "_path" + "=?", new String[] { path },
					null, null, null);
			// A path that is already stored makes insert return null without writing anything.
			if (cursor != null && cursor.getCount() > 0) {
				return null;
			}
			long id = dbHelper.getWritableDatabase().insert("media",
					null, values);
			// -1 when SQLite refused the row, e.g. a path another insert stored meanwhile.
			if (id < 0) {
				return null;
			}
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
			result = ContentUris.withAppendedId(CONTENT_URI, id);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				// Closed in finally so the duplicate check's cursor is released on every return
				// path, including the early null returns.
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new MediaDbHelper(this, getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			c = dbHelper.getReadableDatabase().query("media",
					projection, selection, selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
		}
		// Any query failure is swallowed silently, so callers get a null cursor rather than an
		// exception.
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		try {
			count = dbHelper.getWritableDatabase().update("media",
					values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

}
