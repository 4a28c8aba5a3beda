/*
 * Tracks the single load in flight for one view. Each load cancels the previous task before
 * starting a new ImageLoadTask on the given executor, so a reused view never receives an older
 * image.
 */
package com.velvilix.util;

import java.util.concurrent.Executor;

/**
 * 
 * 一个view的图片请求：新的load取消同一view上未完成的那个，cancel之后仍可再load
 */
public final class ImageLoadRequest
{
    final ImageLoader manager;

    private ImageLoadTask task;

    public ImageLoadRequest(ImageLoader manager)
    {
        this.manager = manager;
    }

    public final void load(String path, ImageResponseHandler handler, ImageCallback callback, Object callbackObject, Executor executor)
    {
        cancel();
        task = new ImageLoadTask(manager, path, handler, callback, callbackObject);
        // The null array only satisfies the varargs parameter; the task does not read its params.
        task.executeOnExecutor(executor, (Object[])null);
    }

    /**
     * 被取消的任务不再回调
     */
    public final void cancel()
    {
        if (task != null)
        {
            // false lets a loadLocal that is already running finish, but AsyncTask then skips its
            // callback.
            task.cancel(false);
            task = null;
        }
    }
}
