/*
 * Shows the videos of one folder as a pull-to-refresh list backed by MediaProvider's content URI.
 * onCreateView wires the views, registers a scan-end receiver and a content observer, and starts
 * an asynchronous query through FolderVideoQueryHandler, whose result lands in updateCursor. Every
 * provider change requeries the same way. Tapping a row plays the whole list starting at that row,
 * a long press opens a play/delete menu, and the back icon or onDone swaps FolderFragment back in.
 * onDestroy undoes the registrations made in onCreateView, so the view must have been created
 * before it runs.
 */
package com.velvilix.videomaster.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaProvider;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.uibase.BaseFragment;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.TaskCallback;
import com.velvilix.videomaster.VodPlayActivity;
import com.velvilix.videomaster.XPlayerApp;
import com.velvilix.videomaster.dialog.ListDialog;

import java.util.ArrayList;

public final class LocalVideoFragment extends BaseFragment implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener,
		TaskCallback {

	/**
	 * Swaps FolderFragment back into fragment_container and restores the activity's header: the
	 * logo icon, a back icon that cannot be clicked, and a visible menu. These are the same steps
	 * as the back case in onClick.
	 */
	@Override
	public void onDone() {

		android.support.v4.app.FragmentManager fragmentmanager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager
				.beginTransaction();
		fragmenttransaction.replace(R.id.fragment_container,
				new FolderFragment());
		fragmenttransaction.commit();
		backButton.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.logo));
		backButton.setClickable(false);
		menuButton.setVisibility(View.VISIBLE);
	}

	private LinearLayout noVideoLayout;
	private Button refreshButton;
	private TextView nearbyHint;
	private FolderVideoQueryHandler queryHandler;
	/**
	 * The folder whose videos are listed. When it is unset, queryVideos falls back to
	 * XPlayerApp.lastPath and stores that value here.
	 */
	private String path;
	PullToRefreshListView listView;
	private VideoListAdapter adapter;
	ImageView loadingView;
	private Animation rotateAnimation;
	private ImageView backButton;
	private ImageView menuButton;
	private Context context;
	/**
	 * The confirm dialog shared by every delete request. ItemMenuCallback creates it on first use
	 * and reuses it after that.
	 */
	com.velvilix.videomaster.dialog.TwoButtonDialog dialog;
	/**
	 * Built in the constructor so that onCreateView registers, and onDestroy unregisters, the same
	 * instance.
	 */
	LocalScanReceiver scanReceiver;
	private MediaChangeObserver mediaObserver;

	private com.velvilix.videomaster.player.FileExistenceChecker fileChecker;

	public LocalVideoFragment() {

		scanReceiver = new LocalScanReceiver(this);
		fileChecker = null;
	}

	/**
	 * Requests a scan with an empty path argument and logs a refresh event. When the scan ends,
	 * its broadcast reaches LocalScanReceiver, which hides the spinner.
	 */
	final void scanMedia() {
		MediaScanRequests.requestScan(getActivity(), "");
		Analytics.onEvent(getActivity(), 1, "local_refresh", "all_nums");
	}

	/**
	 * Called with each query result. changeCursor swaps in the new cursor and closes the old one,
	 * as CursorAdapter does. A null or empty cursor hides the list and shows the no-video layout
	 * instead.
	 */
	protected final void updateCursor(Cursor cursor) {
		adapter.changeCursor(cursor);
		if (cursor == null || cursor.getCount() == 0) {
			noVideoLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noVideoLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Read by every queryVideos call, so a new path takes effect on the next query, which
	 * onCreateView or a provider change starts.
	 */
	public final void setPath(String path) {
		this.path = path;
	}

	protected final void queryVideos() {
		// If neither path nor XPlayerApp.lastPath is set, no query starts and the list keeps its
		// current cursor.
		if (path == null) {
			context.getApplicationContext();
			path = XPlayerApp.lastPath;
		}
		if (path != null) {
			// Escaped for LIKE, a '_' or '%' in the folder's path matches only itself.
			String folder = MediaProvider.escapeLike(path);
			// depth counts every '/' in the path. For example, "/storage/emulated/0" gives 3 and
			// "/storage/emulated/0/Movies" gives 4.
			char chars[] = path.toCharArray();
			int depth = 0;
			for (int j = 0; j < chars.length; j++) {
				if ('/' == chars[j]) {
					depth++;
				}
			}

			// Shallow paths list only direct children; deeper paths include subfolders
			if (depth <= 3) {
				// Depth 3 or less matches rows under folder/ but excludes folder/x/..., so only
				// files directly in the folder appear. For "/storage/emulated/0" the arguments are
				// "/storage/emulated/0/%" and "/storage/emulated/0/%/%". Results are sorted newest
				// modified first.
				queryHandler
						.startQuery(
								0,
								null,
								MediaProvider.CONTENT_URI,
								null,
								"_path LIKE ? escape '\\' and _path not LIKE ? escape '\\'",
								new String[] { (new StringBuilder()).append(
										folder).append("/%").toString(),
										(new StringBuilder()).append(folder)
												.append("/%/%").toString() },
								"date_modified desc");
			} else {
				// Deeper folders match every row under folder/, including files in subfolders at
				// any level, sorted newest first.
				queryHandler
						.startQuery(
								0,
								null,
								MediaProvider.CONTENT_URI,
								null,
								"_path LIKE ? escape '\\'",
								new String[] { (new StringBuilder()).append(
										folder).append("/%").toString() },
								"date_modified desc");
			}
		}
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		// The same header reset as onDone.
		case R.id.back:
			FragmentManager fragmentmanager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmenttransaction = fragmentmanager
					.beginTransaction();
			fragmenttransaction.replace(R.id.fragment_container,
					new FolderFragment());
			fragmenttransaction.commit();
			backButton.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.logo));
			backButton.setClickable(false);
			menuButton.setVisibility(View.VISIBLE);
			break;
		// Starts a rescan and shows the rotating spinner; LocalScanReceiver stops and hides it
		// when the scan ends.
		case R.id.refresh_button:
			scanMedia();
			loadingView.startAnimation(rotateAnimation);
			loadingView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		// The container must not be null here, because context is taken from it and queryVideos
		// later uses context.
		context = viewgroup.getContext();
		View view = layoutinflater.inflate(R.layout.fragment_local,
				viewgroup, false);
		((MainActivity) getActivity())
				.setCurrentFragment("FolderItemFragment");
		((MainActivity) getActivity()).setFolderItemController(this);
		// The menu and back icons belong to the activity's layout, not to this fragment's view,
		// which is why onDestroy detaches the back listener.
		menuButton = (ImageView) getActivity().findViewById(R.id.menu);
		backButton = (ImageView) getActivity().findViewById(R.id.back);
		backButton.setOnClickListener(this);
		noVideoLayout = (LinearLayout) view
				.findViewById(R.id.no_video_layout);
		refreshButton = (Button) view.findViewById(R.id.refresh_button);
		nearbyHint = (TextView) view.findViewById(R.id.goto_nearby_hint);
		nearbyHint.setClickable(true);
		String hint = nearbyHint.getText().toString();
		SpannableString spannablestring = new SpannableString(hint);
		String nearby = getString(R.string.nearby);
		// Only the R.string.nearby part of the hint becomes clickable, and the hint text must
		// contain it. Otherwise indexOf gives -1 and setSpan rejects the negative start.
		int start = hint.indexOf(nearby);
		spannablestring.setSpan(new NearbyLinkSpan(this), start,
				nearby.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nearbyHint.setText(spannablestring);
		nearbyHint.setMovementMethod(LinkMovementMethod.getInstance());
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		// The adapter starts with no cursor; rows appear only after the first query completes in
		// updateCursor.
		listView.setAdapter(adapter = new VideoListAdapter(this,
				getActivity()));
		listView.setOnItemClickListener(this);
		// Long clicks are set on the ListView inside the pull-to-refresh wrapper, while plain
		// clicks go through the wrapper.
		listView.getRefreshableView().setOnItemLongClickListener(this);
		refreshButton.setOnClickListener(this);
		loadingView = (ImageView) view.findViewById(R.id.video_loading);
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.clockwise_rotate_animation);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The receiver is registered on the activity, so onDestroy must unregister it from the
		// activity as well.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter
				.addAction("com.velvilix.service.media.SCAN_FILE_END_ACTION");
		getActivity().registerReceiver(scanReceiver, intentfilter);
		listView.setOnRefreshListener(new LocalRefreshListener(this));
		// Created before the observer is registered and before queryVideos runs, because both go
		// through it.
		queryHandler = new FolderVideoQueryHandler(this, getActivity()
				.getContentResolver());
		getActivity()
				.getContentResolver()
				.registerContentObserver(MediaProvider.CONTENT_URI, true,
						mediaObserver = new MediaChangeObserver(this));
		// First query; its result reaches updateCursor asynchronously.
		queryVideos();
		// onItemClick calls fileChecker, so clicks need this to be set.
		fileChecker = new com.velvilix.videomaster.player.FileExistenceChecker(
				getActivity());
		return view;
	}

	/**
	 * Order: stop scan broadcasts and change callbacks, drop and close the cursor, then cancel
	 * thumbnail loads before the fragment goes.
	 */
	public final void onDestroy() {
		getActivity().unregisterReceiver(scanReceiver);
		getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
		// The back icon is the activity's, so the listener set in onCreateView goes with this
		// fragment (setting a listener, even null, makes the icon clickable again).
		backButton.setOnClickListener(null);
		backButton.setClickable(false);
		fileChecker = null;
		// changeCursor(null) closes the current cursor and leaves the adapter empty.
		adapter.changeCursor(null);
		adapter.releaseViews();
		super.onDestroy();
	}

	/**
	 * Plays the clicked video within the whole list. It collects the path of every adapter row in
	 * query order and starts VodPlayActivity at the clicked row's index. If the clicked file fails
	 * the existence check, nothing starts. Any exception is printed and not rethrown.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int position,
			long id) {
		try {
			ArrayList pathList = new ArrayList();
			int selected = -1;
			// Position is offset by one for the pull-to-refresh header
			Cursor cursor = (Cursor) adapter.getItem(position - 1);
			if (cursor != null) {
				String clickedPath = cursor.getString(cursor.getColumnIndex("_path"));
				// The clicked path is read before the loop, because each getItem call moves the
				// same cursor to another row.
				if (fileChecker.checkFileExists(clickedPath)) {
					int count = adapter.getCount();
					for (int index = 0; index < count; index++) {
						Cursor rowCursor = (Cursor) adapter.getItem(index);
						if (rowCursor != null) {
							String rowPath = rowCursor.getString(rowCursor
									.getColumnIndex("_path"));
							// selected keeps the first index whose path equals clickedPath and stays
							// -1 if none does.
							selected = (selected != -1 || !rowPath.equals(clickedPath)) ? selected : index;
							pathList.add(rowPath);
						}
					}

					// For example, rows a, b and c with b clicked give the paths [a, b, c] and
					// selected 1.
					String paths[] = new String[pathList.size()];
					VodPlayActivity
							.start(getActivity(), (String[]) pathList.toArray(paths), selected);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Opens a two-entry menu (play, remove) for the pressed row. It returns true on every path, so
	 * the long press is always consumed.
	 */
	public final boolean onItemLongClick(AdapterView adapterview, View view,
			int position, long id) {
		try {
			String menuItems[] = new String[2];
			// The same header offset as onItemClick. ItemMenuCallback gets the unshifted position
			// so it can pass that position back to onItemClick.
			final Cursor cursor = (Cursor) adapter.getItem(position - 1);
			if (cursor != null) {
				final String filePath = cursor.getString(cursor
						.getColumnIndex("_path"));
				menuItems[0] = adapterview.getContext().getResources()
						.getString(R.string.local_fragment_item_context_menu_play_title);
				menuItems[1] = adapterview.getContext().getResources()
						.getString(R.string.local_fragmen_item_context_menu_remove_titile);
				ListDialog listDialog = new ListDialog(getActivity(), menuItems);
				listDialog
						.setItemClickListener(new ItemMenuCallback(this,
								adapterview, view, position, id, filePath));
				listDialog.show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return true;
		}
		return true;

	}

}
