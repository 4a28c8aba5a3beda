/*
 * Callback for the cached-file attempt. It passes success straight to the waiting PendingRequest,
 * and on any failure hands the same key, handler and request to loadImageToDisk for a fresh load.
 */
package com.velvilix.util;

/**
 * 
 * loadImageCached的回调：缓存文件加载成功就交给PendingRequest，否则改走loadImageToDisk
 */
final class LoadCallback implements ImageCallback
{
    final ImageLoader manager;

    private String key;

    private String imgPath;

    private ImageResponseHandler handler;

    private PendingRequest request;

    private Object callbackObject;

    LoadCallback(ImageLoader manager, String key, String imgPath, ImageResponseHandler handler, PendingRequest request, Object callbackObject)
    {
        this.manager = manager;
        this.key = key;
        this.imgPath = imgPath;
        this.handler = handler;
        this.request = request;
        this.callbackObject = callbackObject;
    }

    public final void onImageLoaded(ImageLoadResult result)
    {
        // A null result and a non-zero status are handled alike, as a cache miss.
        if (result != null && result.getStatus() == 0)
        {
            request.onImageLoaded(result);
        }
        else
        {
            // loadImageToDisk把request的回调并入磁盘请求，request自己作为最后一个回调把key移出active的map
            manager.loadImageToDisk(key, imgPath, handler, request, callbackObject);
        }
    }
}
