/*
 * Response handler that decodes images from a stream or from a local file into RGB_565 bitmaps.
 * Cache paths come from ImageLoader, which must be initialised first, since getInstance returns
 * null until then.
 */
package com.velvilix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 加载本地图片
 *
 */
public final class FileImageLoader extends ImageResponseHandler
{

    public final String getCacheKey(Object tag, String path)
    {
        // The tag is ignored, so a path always maps to the same cache file.
        return ImageLoader.getInstance().getCacheFilePath(path);
    }

    /**
     * 解码CacheWritingResponse写好的缓存文件的数据流，解码方式同loadLocal
     */
    public final ImageLoadResult decodeStream(Object tag, InputStream iStream)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, opts);
        // Status is 0 when a bitmap was decoded and 6 when decodeStream returned null; the path
        // field stays null.
        return new ImageLoadResult(bitmap != null ? 0 : 6, bitmap, null, tag);
    }

    public final ImageLoadResult loadLocal(Object tag, String path)
    {
        Object data = null;
        FileInputStream fis = null;
        ImageLoadResult result = null;
        try
        {
            fis = new FileInputStream(new File(path));

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opts);
            if (bitmap != null)
            {
                result = new ImageLoadResult(0, bitmap, path, tag);
            }
            else
            {
                // data is still null here, so a status-6 result carries no bitmap.
                result = new ImageLoadResult(6, data, path, tag);
            }

        }
        catch (Exception e)
        {

            e.printStackTrace();
            // Any exception, such as a missing file, yields status 1 instead of propagating, so
            // this method never returns null.
            result = new ImageLoadResult(1, data, path, tag);

        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        return result;
    }

}
