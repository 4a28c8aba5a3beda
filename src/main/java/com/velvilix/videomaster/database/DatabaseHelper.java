/*
 * Opens one SQLite database file through a single, lazily created helper built on the application
 * instance. Insert and delete each run inside their own transaction and return -1 when an
 * exception is swallowed. Query returns a live cursor that the caller must close. onCreate builds
 * the feedback table on first open, and the schema stays at version 1 with an empty onUpgrade.
 */
package com.velvilix.videomaster.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvilix.videomaster.XPlayerApp;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Holds the single helper that every getInstance call shares.
	 */
	private static DatabaseHelper instance = null;
	
	private DatabaseHelper() {
		super(XPlayerApp.getInstance(), "xplayer.db", null, 1);
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a helper.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper();
		}
		return instance;
	}
	
	public final int delete(String tableName, String whereClause, String[] args) {
		 SQLiteDatabase database = getWritableDatabase();
		 // Stays -1 if the delete throws, since a successful delete returns 0 or more.
		 int count = -1;
		 try {
			 database.beginTransaction();
			 count = database.delete(tableName, whereClause, args);
			 database.setTransactionSuccessful();
		 } catch (Exception e) {
		 } finally {
			 // Ending the transaction without setTransactionSuccessful rolls back any partial
			 // change.
			 database.endTransaction();
		 }
		 return count;
	}
	
	public final long insert(String tableName, String nullColumnHack,
            ContentValues values) {
		long insertId = -1;
		SQLiteDatabase database = getWritableDatabase();
		// Runs outside the try, so a failure to begin the transaction reaches the caller instead
		// of yielding -1.
		database.beginTransaction();
		try {
			insertId = database.insert(tableName, nullColumnHack,values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
		return insertId;
	}
	
	public final Cursor query(String table, String[] columns, String selection,
	            String[] selectionArgs, String groupBy, String having,
	            String orderBy) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS feedback ("+ "_id INTEGER PRIMARY KEY,"+ "email TEXT,"+ "content TEXT,"+ "submit_date TEXT" + ");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
