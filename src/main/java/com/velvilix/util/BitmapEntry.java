/*
 * Cache entry that holds a bitmap, which may be null. When it is null, getBitmap returns
 * createBitmap on each call without storing the result.
 */
package com.velvilix.util;

import android.graphics.Bitmap;

/**
 * 
 * bitmap的entry
 *
 */
public abstract class BitmapEntry
{
    private Bitmap bitmap;

    protected BitmapEntry(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    protected abstract Bitmap createBitmap();

    public final Bitmap getBitmap()
    {
        return bitmap == null ? createBitmap() : bitmap;
    }

    public final boolean isBitmapMissing()
    {
        return bitmap == null;
    }
}
