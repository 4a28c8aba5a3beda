/*
 * Queues one resource for download when its row's button is clicked. It builds a path in the
 * download directory from the sanitized description and asks the DownloadManager to create the
 * task. On success it records the id in the adapter's addedIds and disables the button, so later
 * binds keep it disabled. Both outcomes show a long toast.
 */
package com.velvilix.videomaster.adapter;

import android.view.View;
import android.widget.Toast;

import com.velvilix.download.DownloadManager;
import com.velvilix.json.JsonWrapper;
import com.velvilix.uibase.BaseActivity;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.R;

final class ResourceDownloadClickListener implements View.OnClickListener {
	NearbyResourceAdapter adapter;
	
	private JsonWrapper resource;
	private long resourceId;
	
	public ResourceDownloadClickListener(NearbyResourceAdapter adapter,
			JsonWrapper resource, long resourceId) {
		this.adapter = adapter;
		this.resource = resource;
		this.resourceId = resourceId;
	}

	@Override
	public void onClick(View view) {
		DownloadManager dm = DownloadManager.getInstance(adapter.getContext());

		String description = resource.getString("description", "unnamed");
		// The description, or unnamed when it is missing, is sanitized before it becomes the file
		// name.
		String fileName = DownloadManager.sanitizeFileName(description);
		// The file name is appended directly, with no separator added here.
		String path = StorageUtil.getDownloadDir() + fileName;
		boolean success = dm.createTask(resource.getString("download_url", null), path,
				resource.getString("page_url", null));
		// Both toasts cast the adapter's context to BaseActivity, so the adapter must be created
		// with such an activity.
		if (success) {
			adapter.addedIds.add(Long.valueOf(resourceId));
			view.setEnabled(false);
			((BaseActivity) adapter.getContext()).showToast(
					R.string.list_item_nearby_resource_add_to_download, Toast.LENGTH_LONG);
		} else {
			((BaseActivity) adapter.getContext()).showToast(
					R.string.list_item_nearby_resource_add_to_download_failed,
					Toast.LENGTH_LONG);
		}
	}
}
