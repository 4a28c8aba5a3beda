/*
 * Loads mini-kind video thumbnails through the shared BitmapCache, keyed by video path.
 */
package com.velvilix.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 
 * 加载视频的缩略图
 */
public final class VideoThumbLoader extends ImageResponseHandler
{
    public final String getCacheKey(Object tag, String path)
    {
        return ImageLoader.getInstance().getCacheFilePath(path);
    }

    @SuppressWarnings("deprecation")
    public final ImageLoadResult loadLocal(Object tag, String path)
    {
        ImageLoadResult result = null;
        Bitmap bitmap = null;

        // A cached entry without its own thumbnail returns the default bitmap here; if no default
        // is set, this is null and the thumbnail is created again.
        bitmap = BitmapCache.getBitmap(path);

        if (bitmap != null)
        {
            result = new ImageLoadResult(0, bitmap, path, tag);
        }
        else
        {
            try
            {

                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);

            }
            catch (Exception e)
            {
                bitmap = null;
                e.printStackTrace();
            }

            // The entry is stored even when thumbnail creation failed, and the result has status 0
            // either way, with the default bitmap as its data in that case.
            SharedBitmapEntry entry = new SharedBitmapEntry(bitmap);
            BitmapCache.cache.put(path, entry);
            result = new ImageLoadResult(0, entry.getBitmap(), path, tag);

        }
        return result;
    }
}
