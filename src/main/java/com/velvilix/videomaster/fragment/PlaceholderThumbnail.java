/*
 * Adds nothing to `DefaultBitmap`; the adapter uses its default bitmap as the thumbnail
 * placeholder.
 */
package com.velvilix.videomaster.fragment;

import com.velvilix.util.DefaultBitmap;

public final class PlaceholderThumbnail extends DefaultBitmap {
    
}
