/*
 * Right-button handler for the delete dialog. It asks MediaScanRequests to delete the long-pressed
 * item's path, then dismisses the fragment's shared dialog. All the item data it needs comes from
 * the ItemMenuCallback it holds.
 */
package com.velvilix.videomaster.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.velvilix.service.MediaScanRequests;

final class DeleteConfirmListener implements OnClickListener {

  final ItemMenuCallback callback;

  DeleteConfirmListener(ItemMenuCallback itemmenucallback) {
    super();
    callback = itemmenucallback;
  }

  public final void onClick(DialogInterface dialoginterface, int which)
  {
    MediaScanRequests.requestDelete(callback.fragment.getActivity(), callback.itemPath, true);
    callback.fragment.dialog.dismiss();
  }
}
