/*
 * On each message it stops the fragment's spinner, reloads the folder map, and diffs the fresh
 * folders against the fragment's previous snapshot, adding or removing XPlayerApp tags. It then
 * rebuilds displayedPaths and stores the fresh folders as the next snapshot. If the map is null,
 * everything after the reload is skipped and the old snapshot stays.
 */
package com.velvilix.videomaster.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.velvilix.util.MediaFileUtils;
import com.velvilix.videomaster.XPlayerApp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

final class FolderRefreshHandler extends Handler {

	final FolderFragment folderFragment;

	FolderRefreshHandler(FolderFragment folderFragment) {
		super();
		this.folderFragment = folderFragment;

	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// loadingImage is set by FolderFragment.initViews, which must have run first.
		folderFragment.loadingImage.clearAnimation();
		folderFragment.loadingImage.setVisibility(View.GONE);
		folderFragment.loadFolderMap();
		folderFragment.addedPaths = new ArrayList();
		folderFragment.removedPaths = new ArrayList();
		List oldPaths = new ArrayList();

		if (MediaFileUtils.getFolderMap(folderFragment.getActivity().getApplicationContext(), "vid") != null) {

			for (String string : folderFragment.previousFolderPaths) {
				oldPaths.add(string);
			}

			// Folders missing from the old snapshot are tagged as new.
			for (String string : folderFragment.folderPaths) {

				if (oldPaths.indexOf(string) == -1) {
					folderFragment.getActivity().getApplication();
					XPlayerApp.addTag(string);
				}
			}

			List newPaths = new ArrayList();

			for (String string : folderFragment.folderPaths) {
				newPaths.add(string);
			}

			// Folders that disappeared go into removedPaths and lose their tag.
			for (String string : folderFragment.previousFolderPaths) {
				if (newPaths.indexOf(string) == -1) {
					folderFragment.removedPaths.add(string);
					folderFragment.getActivity().getApplication();
					XPlayerApp.removeTag(string);
				}
			}

			// Example: a folder that had 7 files and now has 9 is tagged; one that drops to 5 goes
			// into removedPaths; an unchanged count does nothing.
			for (int i = 0; i < folderFragment.previousFolderPaths.length; i++) {
				for (int j = 0; j < folderFragment.folderPaths.length; j++) {
					if (folderFragment.previousFolderPaths[i].equals(folderFragment.folderPaths[j])) {
						if (folderFragment.folderFiles[j].length > (Integer) folderFragment.previousFileCounts.get(i)) {
							oldPaths.remove(folderFragment.folderPaths[j]);
							folderFragment.getActivity().getApplication();
							XPlayerApp.addTag(folderFragment.folderPaths[j]);

						} else if (folderFragment.folderFiles[j].length < (Integer) folderFragment.previousFileCounts
								.get(i)) {
							folderFragment.removedPaths.add(folderFragment.folderPaths[j]);
						}
					}

				}
			}
			for (String pathname : (List<String>) folderFragment.displayedPaths) {
				Log.e("before", pathname);
			}

			folderFragment.getActivity().getApplication();
			// With no tags or any removal, the list is rebuilt in scan order; otherwise the
			// deduplicated tags come first, followed by the untagged folders.
			if (XPlayerApp.getActiveTags().size() == 0 || folderFragment.removedPaths.size() != 0) {

				folderFragment.displayedPaths.clear();
				folderFragment.adapter.notifyDataSetChanged();
				folderFragment.displayedPaths = new ArrayList();
				for (String pathname : folderFragment.folderPaths) {
					folderFragment.displayedPaths.add(pathname);
				}

			} else {
				folderFragment.displayedPaths.clear();
				folderFragment.adapter.notifyDataSetChanged();

				folderFragment.getActivity().getApplication();
				// Same deduplication as in FolderFragment.initViews: tags pass through a Hashtable
				// keyed by themselves and are refilled in the table's order.
				Iterator activeTagsIterator = XPlayerApp.getActiveTags().iterator();
				Hashtable activeTagsTable = new Hashtable();
				while (activeTagsIterator.hasNext()) {
					Object key = activeTagsIterator.next();
					activeTagsTable.put(key, key);

				}
				Iterator combinedTagsIterator = activeTagsTable.keySet().iterator();

				folderFragment.getActivity().getApplication();
				XPlayerApp.getActiveTags().clear();
				while (combinedTagsIterator.hasNext()) {

					folderFragment.getActivity().getApplication();
					XPlayerApp.getActiveTags().add((String) combinedTagsIterator.next());
				}

				folderFragment.getActivity().getApplication();
				// Tags are added without checking that the scan still has the folder; removed
				// folders were untagged above.
				for (String pathname : (List<String>) XPlayerApp.getActiveTags()) {
					Log.e("apppath", pathname);
					folderFragment.displayedPaths.add(pathname);

				}

				folderFragment.getActivity().getApplication();

				// Removes the first match of each tag from newPaths, so the folders appended next
				// are not listed twice.
				for (String pathname : (List<String>) XPlayerApp.getActiveTags()) {
					for (int i = 0; i < newPaths.size(); i++) {
						if (pathname.equals(newPaths.get(i))) {
							newPaths.remove(newPaths.get(i));
							break;
						}
					}
				}
				for (String pathname : (List<String>) newPaths) {
					Log.e("oldpath", pathname);
					folderFragment.displayedPaths.add(pathname);

				}

				for (String string : (List<String>) folderFragment.displayedPaths) {
					Log.e("after", string);
				}
			}
			// Becomes the baseline for the next rescan diff.
			folderFragment.previousFolderPaths = new String[folderFragment.folderPaths.length];
			folderFragment.previousFileCounts = new ArrayList();
			for (int i = 0; i < folderFragment.folderPaths.length; i++) {
				folderFragment.previousFolderPaths[i] = folderFragment.folderPaths[i];
				folderFragment.previousFileCounts.add(folderFragment.folderFiles[i].length);
			}
			folderFragment.adapter.notifyDataSetChanged();

		}

	}
}
