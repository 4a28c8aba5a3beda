/*
 * Receives the cursor that QueryHandler delivers when an asynchronous task query finishes.
 */
package com.velvilix.download;

import android.database.Cursor;

public interface CursorCallback {
	void onCursorReady(Cursor cursor);
}
