/*
 * Hands each finished asynchronous query to the CursorCallback passed as the cookie, which then
 * owns the cursor; with no callback the cursor is closed here.
 */
package com.velvilix.download;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class QueryHandler extends AsyncQueryHandler {

	public QueryHandler(ContentResolver cr) {
		super(cr);
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie,
			Cursor cursor) {
		if (cookie != null && cookie instanceof CursorCallback) {
			CursorCallback callback = (CursorCallback) cookie;
			callback.onCursorReady(cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
