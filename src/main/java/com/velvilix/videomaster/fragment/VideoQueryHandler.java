/*
 * Passes each completed asynchronous query cursor to LocalVideoFragment2.showCursor.
 */
package com.velvilix.videomaster.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class VideoQueryHandler extends AsyncQueryHandler {
	final LocalVideoFragment2 fragment;

	public VideoQueryHandler(LocalVideoFragment2 fragment,ContentResolver contentResolver) {
		super(contentResolver);
		this.fragment = fragment;
	}

	/**
	 * The token and cookie are ignored, and a null cursor is dropped.
	 */
	protected final void onQueryComplete(int n, Object object, Cursor cursor) {
		if (cursor != null) {
			fragment.showCursor(cursor);
		}
	}
}
