/*
 * Handles the choice made in a video row's long-press menu. It keeps the row's parent, view,
 * position, id and path so they can be passed on later. Index 0 replays the click through
 * onItemClick. Any other index fills the fragment's shared TwoButtonDialog with the delete hint
 * and a DeleteConfirmListener for this item; the dialog is created once on first use and its
 * right-button listener is replaced on each request.
 */
package com.velvilix.videomaster.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videomaster.R;
import com.velvilix.videomaster.dialog.TwoButtonDialog;

final class ItemMenuCallback implements com.velvilix.videomaster.dialog.ListCallback {

  final LocalVideoFragment fragment;
  final AdapterView parent;
  final View itemView;
  final int position;
  final long itemId;
  final String itemPath;
  ItemMenuCallback(LocalVideoFragment localvideofragment, AdapterView adapterview, View view, int position, long id, String path) {
    super();
    fragment = localvideofragment;
    parent = adapterview;
    itemView = view;
    this.position = position;
    itemId = id;
    itemPath = path;
  }

  @Override
  public final void onItemSelected(int index) {
    // First entry plays the video, the other asks to delete it
    if (index == 0) {
      fragment.onItemClick(parent, itemView, position, itemId);
      return;
    }else{
      if (fragment.dialog == null) {
          fragment.dialog = new TwoButtonDialog(fragment.getActivity());
      }
      fragment.dialog.setContentText(fragment.getString(R.string.vod_delete_video_hint));
      fragment.dialog.setRightButtonListener(new DeleteConfirmListener(this));
      fragment.dialog.show();
      return;
    }
  }
}
