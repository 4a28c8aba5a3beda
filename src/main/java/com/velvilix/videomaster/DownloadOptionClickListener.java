/*
 * Tap handler for a download row that uses the state captured at bind time. States 0 and 3 stop
 * the task, 1 and 4 start it, and any other state such as 2 does nothing.
 */
package com.velvilix.videomaster;

import android.view.View;

final class DownloadOptionClickListener implements View.OnClickListener {
		
		final DownloadListAdapter adapter;
		final int state;
		final int taskId;
		
		DownloadOptionClickListener(final DownloadListAdapter downloadListAdapter, final int theState, final int theTaskId) {
			this.adapter = downloadListAdapter;
			this.state = theState;
			this.taskId = theTaskId;
		}

		@Override
		public void onClick(View v) {
			// Failures from the download manager are printed and not thrown further.
			try {
				if (state == 0
						|| state == 3) {
					adapter.activity.downloadManager.stopTask(taskId);
				} else if (state == 4 || state == 1) {
					adapter.activity.downloadManager.startTask(taskId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
