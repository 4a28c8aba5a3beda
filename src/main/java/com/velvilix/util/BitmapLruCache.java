/*
 * LruCache that measures each BitmapEntry in KB, the same unit as BitmapCache's budget.
 */
package com.velvilix.util;

import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache
{

    BitmapLruCache(int size)
    {
        super(size);
    }

    protected final int sizeOf(Object key, Object thumbEntry)
    {
        BitmapEntry entry = (BitmapEntry) thumbEntry;
        if (!entry.isBitmapMissing())
        {
            // E.g. 640 row bytes × 240 rows = 153600 bytes, or 150 KB; entries without their own
            // bitmap cost 0.
            return entry.getBitmap().getRowBytes() * entry.getBitmap().getHeight() / 1024;
        }
        return 0;

    }
}
