/*
 * Runs one local image load. handler.loadLocal does all the work on the executor thread and builds
 * the whole ImageLoadResult, and onPostExecute passes it to the callback on the UI thread. For
 * loadImageCached the callback is a LoadCallback, which falls back to the disk path when this load
 * fails.
 */
package com.velvilix.util;

import android.os.AsyncTask;

/**
 * 
 * 后台让handler加载一张本地图片（缩略图或缓存文件），结果在UI线程交给callback；
 * http地址由ImageLoader.loadImageToDisk下载并写缓存
 */
final class ImageLoadTask extends AsyncTask<Object, Void, ImageLoadResult>
{
    final ImageLoader manager;

    private String path;

    private ImageResponseHandler handler;

    private ImageCallback callback;

    private Object callbackObject;

    ImageLoadTask(ImageLoader manager, String path, ImageResponseHandler handler, ImageCallback callback, Object callbackObject)
    {
        this.manager = manager;
        this.path = path;
        this.handler = handler;
        this.callback = callback;
        this.callbackObject = callbackObject;
    }

    @Override
    protected final ImageLoadResult doInBackground(Object... params)
    {
        return handler.loadLocal(callbackObject, path);
    }

    @Override
    protected final void onPostExecute(ImageLoadResult result)
    {
        // The callback gets the result as is, even if it is null or has a failure status;
        // LoadCallback handles both.
        callback.onImageLoaded(result);
    }
}
