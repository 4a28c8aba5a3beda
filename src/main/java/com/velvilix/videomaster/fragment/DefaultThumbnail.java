/*
 * A final subclass of DefaultBitmap that adds nothing; VideoListAdapter calls getDefaultBitmap
 * through it to get placeholder thumbnails.
 */
package com.velvilix.videomaster.fragment;

import com.velvilix.util.DefaultBitmap;

public final class DefaultThumbnail extends DefaultBitmap {

  public DefaultThumbnail(){
    super();
  }
}
