package com.velvilix.videomaster.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class FolderVideoQueryHandler extends AsyncQueryHandler {
    final LocalVideoFragment fragment;
    public FolderVideoQueryHandler(LocalVideoFragment paramLocalVideoFragment, ContentResolver paramContentResolver) {
      super(paramContentResolver);
      fragment = paramLocalVideoFragment;
    }

    /**
     * A null cursor is ignored, so the list keeps its rows. Token and cookie are not checked.
     */
    protected final void onQueryComplete(int paramInt, Object paramObject, Cursor paramCursor)
    {
       if (paramCursor != null)
        fragment.updateCursor(paramCursor);
    }
}
