/*
 * Creates the SQLite database localmedia.db with one table, media, holding a row per scanned video
 * file.
 */
package com.velvilix.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MediaDbHelper extends SQLiteOpenHelper {

	final MediaProvider provider;

	public MediaDbHelper(MediaProvider provider, Context context) {
		super(context, "localmedia.db", null, 1);
		this.provider = provider;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// _path is UNIQUE, so each absolute path has at most one row; scanFile stores -1 in
			// duration until DurationWorker replaces it.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "media"
					+ "(" + "_id INTEGER PRIMARY KEY," + "_path TEXT UNIQUE NOT NULL,"
					+ "_display_name TEXT NOT NULL," + "_size BIGINT,"
					+ "_thumb_path TEXT," + "mime_type TEXT,"
					+ "date_added INTEGER," + "date_modified INTEGER,"
					+ "duration INTEGER," + "play_duration INTEGER,"
					+ "high_light BOOLEAN" + ");");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With version 1 and an empty body, existing tables are kept as they are.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
