package com.velvilix.videomaster.fragment;

import com.velvilix.util.DefaultBitmap;

/**
 * Adds nothing to DefaultBitmap. VideoListAdapter reaches getDefaultBitmap through it for
 * placeholder thumbnails.
 */
public final class LocalDialog extends DefaultBitmap {

  public LocalDialog(){
    super();
  }
}
