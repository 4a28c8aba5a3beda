/*
 * Receives the results of LocalVideoFragment's asynchronous video queries. It hands each non-null
 * cursor to updateCursor; a null result leaves the list unchanged.
 */
package com.velvilix.videomaster.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class FolderVideoQueryHandler extends AsyncQueryHandler {
    final LocalVideoFragment fragment;
    public FolderVideoQueryHandler(LocalVideoFragment localVideoFragment, ContentResolver contentResolver) {
      super(contentResolver);
      fragment = localVideoFragment;
    }

    protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
       if (cursor != null)
        fragment.updateCursor(cursor);
    }
}
