/*
 * Caches the child views of one video row. VideoListAdapter.newView fills it and stores it as the
 * row's tag, and bindView reads it back.
 */
package com.velvilix.videomaster.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class VideoItemHolder {

  final VideoListAdapter adapter;

  VideoItemHolder(VideoListAdapter videolistadapter){
    super();
    adapter = videolistadapter;
  }

  ImageView thumb;
  TextView nameView;
  TextView sizeView;
  TextView durationView;
  ImageView playIcon;
  ImageView newIcon;
}
