/*
 * Singleton that starts image loads and merges requests for the same key. activeRequests and
 * pendingRequests map a key to a PendingRequest that collects every ImageCallback for it.
 * loadImageCached starts a network-executor task only when neither map holds the key.
 * loadImageToDisk starts a disk-executor task that writes the cache file and takes over the
 * callbacks of an active request. holders keeps one ImageLoadRequest per callback object for
 * cancelRequest.
 */
package com.velvilix.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * 
 * 一个单例的类，用来管理图片的请求
 */
public final class ImageLoader
{
    private static ImageLoader instance = null;

    private HashMap holders = new HashMap();

    private RequestMap activeRequests = null;

    private RequestMap pendingRequests = null;

    private Context context;

    public static ImageLoader getInstance()
    {
        return instance;
    }

    /**
     * 初始化，只调用一次
     */
    public static boolean init(Context context)
    {
        // Only the first call creates the instance; later contexts are ignored and the result is
        // always true.
        if (instance == null)
        {
            instance = new ImageLoader(context);
        }

        return true;
    }

    private ImageLoader(Context context)
    {
        this.context = context;
        activeRequests = new RequestMap(this);
        pendingRequests = new RequestMap(this);
    }

    /**
     * 加载图片，根据与之相应的imageResponseHandler来得到实际图片
     */
    public final int loadImage(String path, ImageResponseHandler handler, ImageCallback callback, Object callbackObject, Executor executor)
    {
        // No merging happens here: every call starts its own task, and the returned value is a
        // constant 2.
        new ImageLoadTask(this, path, handler, callback, callbackObject).executeOnExecutor(executor, (Object[])null);
        return 2;
    }

    /**
     * 
     * 加载图片，根据与之相应的imageResponseHandler来得到实际图片，同一key的请求合并回调
     */
    public final int loadImageCached(String key, String imgPath, ImageResponseHandler handler, ImageCallback callback, Object callbackObject)
    {
        // pendingRequests is checked first, so while a disk write for the key is in progress, new
        // callbacks join it instead of the network request.
        PendingRequest prequest = (PendingRequest)pendingRequests.get(key);
        if (prequest == null)
        {
            prequest = (PendingRequest)activeRequests.get(key);
            if (prequest == null)
            {
                // 创建request并把它添加进active的map材
                prequest = new PendingRequest(this, key, activeRequests);
                activeRequests.put(key, prequest);

                // The task's path is the handler's cache key for key, computed with a null
                // callback object.
                ImageLoadTask task = new ImageLoadTask(this, handler.getCacheKey(null, key), handler, new LoadCallback(this, key, null, handler,
                        prequest, null), null);
                task.executeOnExecutor(ExecutorProvider.getInstance().getNetworkExecutor(), (Object[])null);
            }
        }

        prequest.addCallback(callback);
        return 2;
    }

    public final ImageLoadRequest getHolder(Object callbackObject)
    {
        ImageLoadRequest holder = null;

        try
        {
            holder = (ImageLoadRequest)holders.get(callbackObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (holder == null)
        {
            holder = new ImageLoadRequest(this);
            holders.put(callbackObject, holder);
        }
        return holder;
    }

    /**
     * 得到图片磁盘的缓存路径
     */
    public final String getCacheFilePath(String key)
    {
        // The file name comes from CacheKeyHelper.generateKey and sits directly under the app's
        // cache directory.
        String fileName = CacheKeyHelper.generateKey(key);
        String cachedFile = context.getCacheDir().getAbsolutePath();
        cachedFile = cachedFile + File.separator + fileName;
        return cachedFile;
    }

    /**
     * 加载图片，并在disk进行缓存
     */
    public final int loadImageToDisk(String key, String imgPath, ImageResponseHandler handler, ImageCallback callback, Object callbackObject)
    {
        PendingRequest pending = (PendingRequest)pendingRequests.get(key);
        if (pending == null)
        {
            pending = new PendingRequest(this, key, pendingRequests);
            PendingRequest active = (PendingRequest)activeRequests.get(key);

            if (active != null)
            {
                // The active request's callbacks move into the new pending request and the active
                // one is emptied, so they are notified through the pending request and no longer
                // through the active one.
                active.mergeInto(pending);
            }

            pendingRequests.put(key, pending);
            CacheWritingResponse cresponse = new CacheWritingResponse(this, key, handler, callbackObject);
            CacheWriteTask task = new CacheWriteTask(this, key, null, cresponse, pending, callbackObject);
            task.executeOnExecutor(ExecutorProvider.getInstance().getDiskExecutor(), (Object[])null);
        }
        pending.addCallback(callback);
        return 2;
    }

    /**
     * 取消该imagerequest
     */
    public final void cancelRequest(Object callbackObject)
    {
        // Because the holder is removed first, a later getHolder for the same object creates a
        // fresh request.
        ImageLoadRequest holder = (ImageLoadRequest)holders.remove(callbackObject);
        if (holder != null)
        {
            holder.cancel();
        }
    }

}
