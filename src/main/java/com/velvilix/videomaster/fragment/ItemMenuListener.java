/*
 * Handles a choice from the long-press menu of one video row. It keeps the row's position, id and
 * file path, so that a play choice can be replayed as a normal click and a delete choice can
 * target the right file.
 */
package com.velvilix.videomaster.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videomaster.R;
import com.velvilix.videomaster.dialog.ListCallback;
import com.velvilix.videomaster.dialog.TwoButtonDialog;

final class ItemMenuListener implements ListCallback {

    final LocalVideoFragment2 fragment;
    final AdapterView parentView;
    final View itemView;
    final int position;
    final long id;
    final String filePath;

    ItemMenuListener(LocalVideoFragment2 localvideofragment, AdapterView adapterview, View view,
            int position, long id, String path) {
        fragment = localvideofragment;
        parentView = adapterview;
        itemView = view;
        this.position = position;
        this.id = id;
        filePath = path;
    }

    @Override
    public final void onItemSelected(int index) {
        // Index 0 is the play entry built in `onItemLongClick`; any other index is treated as
        // remove.
        if (index != 0) {
            // The fragment holds one dialog for all rows, created on first use. Its right button
            // listener is replaced on every call, so confirming always deletes the most recently
            // chosen path.
            if (fragment.dialog == null)
                fragment.dialog = new TwoButtonDialog(fragment.getActivity());
            fragment.dialog.setContentText(fragment.getString(R.string.vod_delete_video_hint));
            fragment.dialog.setRightButtonListener(new AllVideosDeleteConfirmListener(this));
            fragment.dialog.show();
        } else {
            // Reuses the normal tap path, so play gets the same file check and playlist building.
            fragment.onItemClick(parentView, itemView, position, id);
        }
    }
}
