/*
 * Lists the video folders from MediaFileUtils.getFolderMap(..., "vid") in a pull-to-refresh list
 * and tags folders that are new or have more files than on the last visit. loadFolderMap fills the
 * parallel arrays folderPaths and folderFiles. initViews compares them with the snapshot in the
 * "path" preferences, adds tags through XPlayerApp and orders displayedPaths with tagged folders
 * ahead of the rest. onDestroy writes the current snapshot back, so the comparison spans fragment
 * lifetimes, while previousFolderPaths and previousFileCounts keep an in-memory copy for
 * FolderRefreshHandler to diff after a rescan.
 */
package com.velvilix.videomaster.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.uibase.BaseFragment;
import com.velvilix.util.MediaFileUtils;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.XPlayerApp;
import com.velvilix.videomaster.player.FileExistenceChecker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FolderFragment extends BaseFragment implements View.OnClickListener {

	PullToRefreshListView listView;
	FolderAdapter adapter;
	String[] folderPaths = new String[0];
	/**
	 * folderFiles[i] holds the files of folderPaths[i]; it stays null until loadFolderMap finds a
	 * non-null folder map.
	 */
	String[][] folderFiles;

	/**
	 * Integer file counts aligned by index with previousFolderPaths; FolderRefreshHandler compares
	 * each one against the fresh folderFiles lengths.
	 */
	List previousFileCounts;
	String[] previousFolderPaths = new String[0];

	ImageView loadingImage;
	Animation loadingAnimation;
	Handler handler = new FolderRefreshHandler(this);
	/**
	 * Registered for the scan-end action in onActivityCreated and unregistered in onDestroy.
	 */
	FolderScanReceiver scanReceiver = new FolderScanReceiver(this);
	ImageView backButton;

	ImageView menuButton;
	private View rootView;
	private Button refreshButton;
	private LinearLayout noVideoLayout;
	private FileExistenceChecker fileChecker = null;

	/**
	 * Row order that FolderItemClickListener indexes into; initViews and FolderRefreshHandler both
	 * rebuild it.
	 */
	List displayedPaths = new ArrayList();

	/**
	 * removedPaths is filled only by FolderRefreshHandler, where any entry forces a plain rebuild
	 * in scan order.
	 */
	List addedPaths;
	List removedPaths;

	/**
	 * menuButton and backButton come from the activity's layout, the rest from rootView, so
	 * onCreateView must already have inflated rootView.
	 */
	private void initViews() {
		menuButton = (ImageView) getActivity().findViewById(R.id.menu);
		backButton = (ImageView) getActivity().findViewById(R.id.back);

		noVideoLayout = (LinearLayout) rootView.findViewById(R.id.no_video_layout);
		refreshButton = (Button) rootView.findViewById(R.id.refresh_button);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		loadingImage = ((ImageView) rootView.findViewById(R.id.video_loading));

		loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_rotate_animation);

		loadingAnimation.setInterpolator(new LinearInterpolator());
		refreshButton.setOnClickListener(this);

		// Must run first: the snapshot and the comparisons below read the arrays it fills.
		loadFolderMap();

		// 判断是否有视频
		if (MediaFileUtils.getFolderMap(getActivity().getApplicationContext(), "vid") != null) {

			// Copies the current folders and counts so a later rescan can be diffed against this
			// state.
			displayedPaths = new ArrayList();
			previousFileCounts = new ArrayList();
			previousFolderPaths = new String[folderPaths.length];
			for (int i = 0; i < folderPaths.length; i++) {
				previousFolderPaths[i] = folderPaths[i];
				previousFileCounts.add(folderFiles[i].length);
			}

			// 判断不同
			// Select from shared preference.
			SharedPreferences preferences = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);

			addedPaths = new ArrayList();
			List existPaths = new ArrayList();
			List previousPaths = new ArrayList();
			for (String path : folderPaths) {
				existPaths.add(path);
			}
			// 存储的
			for (int i = 0; i < preferences.getInt("length", 0); i++) {
				previousPaths.add(preferences.getString("" + i, ""));
			}
			// 判断不同的文件夹路径并增加tag
			if (preferences.getBoolean("flag", false)) {
				// Folders absent from the stored list count as new and get tagged.
				for (String path : (List<String>) existPaths) {
					if (previousPaths.indexOf(path) == -1) {
						addedPaths.add(path);
						getActivity().getApplication();
						XPlayerApp.addTag(path);
					}
				}

				// 判断相同的文件夹路径中文件是否增加并增加tag
				for (int i = 0; i < preferences.getInt("length", 0); i++) {
					for (int j = 0; j < folderPaths.length; j++) {
						if (preferences.getString("" + i, "").equals(folderPaths[j])) {
							if (folderFiles[j].length > preferences.getInt(i + "i", 0)) {

								previousPaths.remove(folderPaths[j]);
								addedPaths.add(folderPaths[j]);
								getActivity().getApplication();
								XPlayerApp.addTag(folderPaths[j]);
							}
						}
					}
				}
				getActivity().getApplication();

				// Collapses duplicate tags: each tag is put into a Hashtable as its own key, then
				// the active list is cleared and refilled from the key set, so the resulting order
				// follows the table's iteration, not the order tags were added.
				Iterator activeTagsIterator = XPlayerApp.getActiveTags().iterator();
				Hashtable activeTagsTable = new Hashtable();
				while (activeTagsIterator.hasNext()) {
					Object key = activeTagsIterator.next();

					activeTagsTable.put(key, key);

				}
				Iterator combinedTagsIterator = activeTagsTable.keySet().iterator();
				getActivity().getApplication();
				XPlayerApp.getActiveTags().clear();
				while (combinedTagsIterator.hasNext()) {
					getActivity().getApplication();

					XPlayerApp.getActiveTags().add((String) combinedTagsIterator.next());
				}
				getActivity().getApplication();

				// Tagged folders that the scan still has are listed first.
				for (String string : (List<String>) XPlayerApp.getActiveTags()) {
					if (existPaths.indexOf(string) != -1) {
						displayedPaths.add(string);
					}
				}

			}

			// 首次进入
			if (!preferences.getBoolean("flag", false)) {
				for (String string : (List<String>) existPaths) {
					displayedPaths.add(string);
				}

			} else {

				getActivity().getApplication();

				// Drops tagged folders from existPaths so the folders appended after the tagged
				// ones appear only once.
				for (String string : (List<String>) XPlayerApp.getActiveTags()) {
					existPaths.remove(string);
				}

				for (String string : (List<String>) existPaths) {
					displayedPaths.add(string);
				}

			}

		}

	}

	/**
	 * Starts a media rescan; FolderScanReceiver refreshes the folder list when it ends.
	 */
	final void refreshMedia() {
		MediaScanRequests.requestScan(getActivity(), "");
		Analytics.onEvent(getActivity(), 1, "local_refresh", "all_nums");
	}

	/**
	 * Replaces the arrays only when the map is non-null; otherwise they keep their earlier values,
	 * at first an empty folderPaths and a null folderFiles. Folder order follows the map's key
	 * set.
	 */
	public final void loadFolderMap() {
		// 加载映射
		if (MediaFileUtils.getFolderMap(getActivity().getApplicationContext(), "vid") != null) {
			Map video = MediaFileUtils.getFolderMap(getActivity().getApplicationContext(), "vid");
			Object[] directories = video.keySet().toArray();
			folderPaths = new String[directories.length];
			folderFiles = new String[folderPaths.length][];
			for (int i = 0; i < directories.length; i++) {
				folderPaths[i] = directories[i].toString();
				List files = (List) video.get(directories[i]);
				String[] fileArray = new String[files.size()];
				// The array is sized to the list, so toArray fills and returns that same array.
				folderFiles[i] = (String[]) files.toArray(fileArray);
			}
		}

		// 显示没有视频
		if (MediaFileUtils.getFolderMap(getActivity().getApplicationContext(), "vid") != null) {
			noVideoLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noVideoLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedinstancestate) {
		super.onActivityCreated(savedinstancestate);
		// The adapter is created before initViews, but it can only be attached after initViews has
		// looked up listView.
		adapter = new FolderAdapter(this, getActivity());

		initViews();

		((MainActivity) getActivity()).setCurrentFragment("FolderFragment");
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velvilix.service.media.SCAN_FILE_END_ACTION");
		// Paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(scanReceiver, filter);
		fileChecker = new FileExistenceChecker(getActivity());

		listView.setOnItemClickListener(new FolderItemClickListener(this));
		listView.setOnRefreshListener(new FolderRefreshListener(this));

	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.refresh_button: {
			// Reruns initViews, which reloads the map and repeats the preference comparison,
			// before asking for a scan; the spinner runs until FolderRefreshHandler clears it.
			initViews();
			refreshMedia();
			if (loadingImage != null) {
				loadingImage.startAnimation(loadingAnimation);
				loadingImage.setVisibility(View.VISIBLE);
			}
			break;
		}

		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_local, container, false);
		return rootView;
	}

	@Override
	public final void onDestroy() {

		// Saves the snapshot. Example: folders "/a" with 4 files and "/b" with 2 are written as
		// "0"="/a", "0i"=4, "1"="/b", "1i"=2, "length"=2 and "flag"=true. Keys left over from a
		// longer earlier list stay stored, but reads stop at "length".
		getActivity().unregisterReceiver(scanReceiver);
		SharedPreferences preferences = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		if ((MediaFileUtils.getFolderMap(getActivity().getApplicationContext(), "vid") != null)) {

			for (int i = 0; i < folderPaths.length; i++) {
				editor.putString("" + i, folderPaths[i]);
				editor.putInt(i + "i", folderFiles[i].length);

			}
			editor.putInt("length", folderPaths.length);
			editor.putBoolean("flag", true);
			editor.commit();
		}
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

}
