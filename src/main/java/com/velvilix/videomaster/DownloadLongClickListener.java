/*
 * Long-press handler that turns on the download activity's edit mode, redraws the list so rows
 * show their delete icons, and swaps the title bar's option image for its option text.
 */
package com.velvilix.videomaster;

import android.view.View;

final class DownloadLongClickListener implements View.OnLongClickListener {
		
		final DownloadListAdapter adapter;	
		DownloadLongClickListener(final DownloadListAdapter downloadListAdapter) {
			this.adapter = downloadListAdapter;
		}
		@Override
		public boolean onLongClick(View v) {
			if (!adapter.activity.editMode) {
				adapter.activity.editMode = !adapter.activity.editMode;
				adapter.activity.downloadAdapter.notifyDataSetChanged();
				adapter.activity.titleBar.setOptionImageVisibility(View.GONE);
				adapter.activity.titleBar.setOptionTextVisibility(View.VISIBLE);

			}
			// Returning false reports the long click as not consumed.
			return false;
		}
	}
