/*
 * Click handler for a download row's delete icon. It asks the activity's download manager to
 * delete the task whose id was captured when the row was bound.
 */
package com.velvilix.videomaster;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	
	final DownloadListAdapter adapter;
	final int taskId;
	
	DeleteClickListener(final DownloadListAdapter downloadListAdapter, final int theTaskId) {
		this.adapter = downloadListAdapter;
		this.taskId = theTaskId;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.downloadManager.deleteTask(taskId);
	}
}
