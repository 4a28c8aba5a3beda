/*
 * Single-method callback that receives each finished ImageLoadResult.
 */
package com.velvilix.util;

/**
 * 
 * imageRequest的interface
 */
public interface ImageCallback
{
    public abstract void onImageLoaded(ImageLoadResult result);

}
