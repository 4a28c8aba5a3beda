/*
 * Callback that passes one load result to every callback collected for a key, in the order they
 * were added. It then removes the key from the map it was created with, so the next request for
 * that key starts a new load.
 */
package com.velvilix.util;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 
 * 同一key的图片请求，汇集回调，完成后从所属的map中移除
 */
final class PendingRequest implements ImageCallback
{
    final ImageLoader manager;

    private RequestMap requestMap;

    private final String key;

    private LinkedList callbacks;

    public PendingRequest(ImageLoader manager, String key, RequestMap rmap)
    {
        this.manager = manager;
        this.requestMap = rmap;
        this.key = key;
        callbacks = new LinkedList();
    }

    public final void mergeInto(PendingRequest request)
    {
        // Callbacks are moved, not copied: the source list is emptied, so when the source request
        // completes later it notifies nobody.
        request.callbacks.addAll(this.callbacks);
        this.callbacks.clear();
    }

    public final void addCallback(ImageCallback callback)
    {
        this.callbacks.add(callback);
    }

    public final void onImageLoaded(ImageLoadResult result)
    {
        ListIterator it = callbacks.listIterator();

        while (it.hasNext())
        {
            ImageCallback callback = (ImageCallback)it.next();
            callback.onImageLoaded(result);
        }

        requestMap.remove(key);
    }
}
