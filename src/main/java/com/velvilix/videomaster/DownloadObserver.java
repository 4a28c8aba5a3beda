/*
 * Reacts to any change notice by querying all tasks again and passes itself as the callback for
 * the result. onCursorReady adds up the speed of rows in state 0, updates the activity's speed and
 * capacity display, and hands the cursor to the list adapter.
 */
package com.velvilix.videomaster;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.velvilix.download.CursorCallback;

final class DownloadObserver extends ContentObserver implements CursorCallback {

	final DownloadActivity activity;
	public DownloadObserver(final DownloadActivity downloadActivity) {
		// The no-argument Handler binds to the looper of the creating thread, so onChange is
		// delivered on that thread.
		super(new Handler());
		this.activity = downloadActivity;
	}

	@Override
	public void onCursorReady(Cursor cursor) {
		if (cursor != null) {
			int totalSpeed = 0;
			// If reading fails partway, the partial sum is shown and the display is still updated.
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int state = cursor.getInt(cursor
							.getColumnIndex("state"));
					if (state == 0) {
						totalSpeed += cursor.getInt(cursor
								.getColumnIndex("speed"));
					}
				}
			} catch (Exception e) {
			}

			activity.showDownloadSpeed(totalSpeed);
			activity.updateCapacity();
			// changeCursor closes the adapter's previous cursor, and the adapter now owns this
			// one.
			activity.downloadAdapter.changeCursor(cursor);
		}
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		activity.downloadManager.queryTasks(0, null, null, null, null, this);
	}
}
