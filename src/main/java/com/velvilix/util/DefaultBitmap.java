/*
 * Static holder for a fallback bitmap, null until setDefaultBitmap is called; SharedBitmapEntry
 * returns it when an entry has no bitmap of its own.
 */
package com.velvilix.util;

import android.graphics.Bitmap;

/**
 * 
 * 默认的图片，在加载失败时使用
 */
public class DefaultBitmap
{

    protected static Bitmap defaultBitmap;

    public static Bitmap getDefaultBitmap()
    {
        return defaultBitmap;
    }

    public static void setDefaultBitmap(Bitmap b)
    {
        defaultBitmap = b;
    }

}
