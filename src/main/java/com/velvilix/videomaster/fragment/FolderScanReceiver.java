package com.velvilix.videomaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class FolderScanReceiver extends BroadcastReceiver {

	FolderScanReceiver(FolderFragment folderfragment) {
		super();
		folderFragment = folderfragment;
	}

	final FolderFragment folderFragment;

	@Override
	public final void onReceive(Context context, Intent intent) {
		     String action = intent.getAction();
		     // Only the scan-end broadcast counts. It ends the pull-to-refresh, stops and hides
		     // the spinner that a refresh started, and reloads the list from the new folder map.
		     if ((action != null) && (action.equals("com.velvilix.service.media.SCAN_FILE_END_ACTION"))) {
			       folderFragment.listView.onRefreshComplete();
			       folderFragment.loadingImage.clearAnimation();
			       folderFragment.loadingImage.setVisibility(View.GONE);
			       folderFragment.handler.handleMessage(folderFragment.handler.obtainMessage());
		}
	}
}
