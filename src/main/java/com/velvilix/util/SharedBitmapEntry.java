/*
 * Entry whose fallback for a missing bitmap is the shared DefaultBitmap, which sizeOf does not
 * charge to the cache.
 */
package com.velvilix.util;

import android.graphics.Bitmap;

/**
 * 
 * 共用的bitmap entry
 */
public final class SharedBitmapEntry extends BitmapEntry
{

    public SharedBitmapEntry(Bitmap bitmap)
    {
        super(bitmap);
    }

    @Override
    protected final Bitmap createBitmap()
    {
        return DefaultBitmap.getDefaultBitmap();
    }
}
