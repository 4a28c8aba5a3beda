/*
 * Process-wide LruCache of BitmapEntry objects keyed by path, measured in kilobytes by
 * BitmapLruCache.sizeOf.
 */
package com.velvilix.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 
 * bitmap的cache
 */
public final class BitmapCache
{
    static LruCache cache = null;
    static
    {
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        // The budget is one eighth of the maximum heap in KB; e.g. a 64 MB heap gives 65536 / 8 =
        // 8192 KB.
        int cacheSize = (int)(maxMemory / 8);

        cache = new BitmapLruCache(cacheSize);

    }

    /**
     * 在得到bitmap前，是否在bitmap的cache中存在
     */
    public static Bitmap getBitmap(String key)
    {
        BitmapEntry entry = (BitmapEntry)cache.get(key);

        return entry != null ? entry.getBitmap() : null;
    }
}
