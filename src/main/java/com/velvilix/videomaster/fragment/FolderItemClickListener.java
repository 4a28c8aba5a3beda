/*
 * Opens a LocalVideoFragment for the clicked folder in the fragment container, stores the path in
 * XPlayerApp.lastPath, enables the back button, hides the menu and removes the folder's tag.
 */
package com.velvilix.videomaster.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.velvilix.videomaster.R;
import com.velvilix.videomaster.XPlayerApp;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final FolderFragment folderFragment;

	FolderItemClickListener(FolderFragment folderFragment) {
		this.folderFragment = folderFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FragmentTransaction ft = folderFragment.getActivity().getSupportFragmentManager().beginTransaction();
		LocalVideoFragment videoFragment = new LocalVideoFragment();
		// Rows map to displayedPaths one position lower, so row 1 reads element 0.
		videoFragment.setPath(((String) folderFragment.displayedPaths.get(position - 1)));
		folderFragment.getActivity().getApplicationContext();
		XPlayerApp.lastPath = (String) folderFragment.displayedPaths.get(position - 1);

		ft.replace(R.id.fragment_container, videoFragment);
		ft.commit();
		// backButton and menuButton are looked up in FolderFragment.initViews, so that must have
		// run before any click.
		folderFragment.backButton.setImageDrawable(folderFragment.getActivity().getResources()
				.getDrawable(R.drawable.back_selector));
		folderFragment.backButton.setClickable(true);

		folderFragment.menuButton.setVisibility(View.GONE);

		folderFragment.getActivity().getApplication();

		XPlayerApp.removeTag((String) folderFragment.displayedPaths.get(position - 1));

	}
}
