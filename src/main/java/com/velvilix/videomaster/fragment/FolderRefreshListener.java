package com.velvilix.videomaster.fragment;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh handler for the folder list. It starts a rescan and shows the spinner, which
 * FolderScanReceiver hides once the scan ends.
 */
final class FolderRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final FolderFragment folderFragment;

	FolderRefreshListener(FolderFragment folderfragment) {
		super();
		folderFragment = folderfragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase pulltorefreshbase) {
    pulltorefreshbase.getLoadingLayoutProxy().setLastUpdatedLabel("");
    folderFragment.refreshMedia();
    folderFragment.loadingImage.startAnimation(folderFragment.loadingAnimation);
     folderFragment.loadingImage.setVisibility(View.VISIBLE);
	}
}
