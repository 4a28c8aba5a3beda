/*
 * Shows a loaded bitmap in one ImageView; a null result, or a result without data, leaves the
 * view's current image unchanged.
 */
package com.velvilix.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 得到bitmap后显示的imageview
 */
public final class ImageViewCallback implements ImageCallback
{
    private ImageView imageView;

    public ImageViewCallback(ImageView iv)
    {
        this.imageView = iv;
    }

    public final void onImageLoaded(ImageLoadResult result)
    {
        if (result == null)
        {
            result = new ImageLoadResult(5, null);
        }

        if (result.getData() != null)
        {
            // Non-null data is assumed to be a Bitmap.
            this.imageView.setImageBitmap((Bitmap)result.getData());
        }

    }
}
