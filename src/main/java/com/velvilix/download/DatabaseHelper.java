/*
 * Creates the SQLite schema for the download task table and keeps a reference to the provider that
 * owns this helper.
 */
package com.velvilix.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

	final DownloadProvider provider;

	public DatabaseHelper(DownloadProvider provider, Context context) {
		// The database file is downloadtask.db at schema version 1; onUpgrade is empty, so raising
		// the version leaves the existing table as it is.
		super(context, "downloadtask.db", null, 1);
		this.provider = provider;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// The url column is UNIQUE, so a second row for the same URL is rejected; state
			// defaults to 3.
			db.execSQL("CREATE TABLE IF NOT EXISTS task(_id INTEGER PRIMARY KEY,url TEXT UNIQUE NOT NULL,_path TEXT NOT NULL,_size BIGINT,downloaded BIGINT,speed INTEGER,referer TEXT,elapsed INTEGER,state TINYINT DEFAULT 3);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
