/*
 * Base strategy that supplies a cache key and optional decode, load and write steps. By default,
 * writeCache writes nothing, decodeStream and loadLocal return null, and shouldCache is true.
 */
package com.velvilix.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * ImageResponseHandler的抽象类，用于文件存储，更新显示界面时imaeview
 */
public abstract class ImageResponseHandler
{

    public abstract String getCacheKey(Object callbackObject, String imgpath);

    public int writeCache(Object data, OutputStream iOStream)
    {
        return 0;
    }

    public ImageLoadResult decodeStream(Object callbackObject, InputStream iStream)
    {
        return null;
    }

    public ImageLoadResult loadLocal(Object callbackObject, String imgPath)
    {
        return null;
    }

    public boolean shouldCache()
    {
        return true;
    }

}
