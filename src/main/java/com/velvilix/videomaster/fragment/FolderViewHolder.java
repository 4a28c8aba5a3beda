/*
 * Holds the child views of one folder row. FolderAdapter.getView fills it and stores it as the row
 * view's tag.
 */
package com.velvilix.videomaster.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public final class FolderViewHolder {
  ImageView thumb;
  TextView nameView;
  TextView countView;
  ImageView newIconView;
  final FolderFragment folderFragment;

  public FolderViewHolder(FolderFragment folderfragment) {
    super();
    folderFragment = folderfragment;
  }
}
