/*
 * Confirms deletion of one long-pressed video: passes the item's file path to the media service's
 * delete request, then dismisses the fragment's shared confirmation dialog.
 */
package com.velvilix.videomaster.fragment;

import android.content.DialogInterface;

import com.velvilix.service.MediaScanRequests;

final class AllVideosDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

    final ItemMenuListener menuListener;

    AllVideosDeleteConfirmListener(ItemMenuListener itemmenulistener) {
        menuListener = itemmenulistener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MediaScanRequests.requestDelete(menuListener.fragment.getActivity(), menuListener.filePath, true);
        menuListener.fragment.dialog.dismiss();
    }
}
