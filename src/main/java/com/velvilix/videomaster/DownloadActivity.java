/*
 * Download manager screen. onCreate sets up the title bar, watches external storage and shows free
 * capacity, binds the DownloadListAdapter, registers a DownloadObserver on
 * DownloadProvider.CONTENT_URI and a receiver for task status broadcasts. The editMode field is
 * shared by onClick, onBackPressed and the receiver, and each toggle is followed by
 * notifyDataSetChanged so the list redraws. The receiver also switches between the list and the
 * empty icon from the task count it is sent. onDestroy releases the cursor, observer, watcher,
 * receiver and popup that onCreate and the receiver set up.
 */
package com.velvilix.videomaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilix.control.CapacityView;
import com.velvilix.control.TitleBar;
import com.velvilix.download.DownloadManager;
import com.velvilix.download.DownloadProvider;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.util.LongRange;
import com.velvilix.util.StorageUtil;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
	TitleBar titleBar;

	ListView listView;

	RelativeLayout emptyIconLayout;

	DownloadListAdapter downloadAdapter;

	boolean editMode = false;

	DownloadManager downloadManager;

	private DownloadObserver taskObserver;

	private TextView availableCapacityView;

	/**
	 * Created only when external storage is available, so it may stay null; onDestroy checks for
	 * that.
	 */
	private DownloadDirObserver storageWatcher;

	private Toast toast;

	private TaskCompeletBroadcastReceiver taskCompleteReceiver;

	/**
	 * Built lazily by the receiver the first time a state 0 broadcast arrives, then reused;
	 * dismissed and cleared in onDestroy.
	 */
	PopupWindow hintPopup;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_download_manager);

		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_download_title);
		titleBar.openBackView();
		titleBar.setOptionImage(R.drawable.downloadlist_edit_selector);
		titleBar.setOptionText(getString(R.string.vod_download_edit_done));
		titleBar.setOptionImageVisibility(View.VISIBLE);
		titleBar.setOptionListener(this);

		if (StorageUtil.isExternalStorageAvailable()) {
			storageWatcher = new DownloadDirObserver(this, Environment.getExternalStorageDirectory()
					.getPath());
			storageWatcher.startWatching();
			updateCapacity();
		}
		listView = (ListView) findViewById(R.id.list);
		downloadAdapter = new DownloadListAdapter(this, this);
		listView.setAdapter(downloadAdapter);
		downloadManager = DownloadManager.getInstance(this);
		taskObserver = new DownloadObserver(this);
		getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, true, taskObserver);
		// Runs the observer's change handling once right away, so the list reflects current data
		// before any provider notification arrives.
		taskObserver.onChange(true);
		taskCompleteReceiver = new TaskCompeletBroadcastReceiver(this, this);
		taskCompleteReceiver.registerAction("com.velvilix.download.receiver.TASK_STATUS_CHANGE");
		emptyIconLayout = (RelativeLayout) findViewById(R.id.list_empty_icon);
		// With no cached tasks the empty icon replaces the list and the edit image is disabled; a
		// state 3 broadcast with a positive count enables it again.
		if(DownloadManager.getInstance(this).getCachedCount() <= 0) {
			emptyIconLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			titleBar.setOptionImageEnable(false);
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode the first back press only leaves edit mode and swaps the text option back
		// to the image; a second press leaves the screen.
		if(editMode) {
			editMode = !editMode;
			downloadAdapter.notifyDataSetChanged();
			titleBar.setOptionTextVisibility(View.GONE);
			titleBar.setOptionImageVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null makes the adapter drop its cursor once the screen is gone.
		downloadAdapter.changeCursor(null);
		getContentResolver().unregisterContentObserver(taskObserver);
		if (storageWatcher != null) {
			storageWatcher.stopWatching();
		}
		// The receiver was registered on this activity as its context in onCreate, so it is
		// unregistered here.
		unregisterReceiver(taskCompleteReceiver);
		if(hintPopup != null) {
			if(hintPopup.isShowing()) {
				hintPopup.dismiss();
			}
			hintPopup = null;
		}
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
			// The text option is made visible when edit mode is entered through the image case, so
			// this toggle normally ends edit mode.
			case R.id.tv_option_text:
				editMode = !editMode;
				downloadAdapter.notifyDataSetChanged();
				titleBar.setOptionTextVisibility(View.GONE);
				titleBar.setOptionImageVisibility(View.VISIBLE);
				break;
			case R.id.tv_option_image:
				// Clicks on the edit image are ignored while there are no cached tasks, so edit
				// mode cannot start on an empty list.
				if(DownloadManager.getInstance(this).getCachedCount() <= 0) {
					break;
				}
				editMode = !editMode;
				downloadAdapter.notifyDataSetChanged();
				titleBar.setOptionImageVisibility(View.GONE);
				titleBar.setOptionTextVisibility(View.VISIBLE);
				break;
		}
	}

	// Shows the current download speed in the title, or the plain title when nothing is transferred
	final void showDownloadSpeed(int speed) {
		// A speed of zero or below restores the plain title instead of showing a rate.
		if (speed > 0) {
			titleBar.setTitle(getString(R.string.vod_download_title) + "("
					+ StorageUtil.formatSize(speed, 1) + "/s)");
		} else {
			titleBar.setTitle(R.string.vod_download_title);
		}
	}

	final void updateCapacity() {
		if (StorageUtil.isExternalStorageAvailable()) {
			availableCapacityView = (TextView) findViewById(R.id.available_capacity);
			LongRange lngRange;
			lngRange = StorageUtil.getStorageCapacity();
			// Used fraction of storage, with start as total and end as available: start 100 and
			// end 25 give (100 - 25) / 100 = 0.75. Because the division is in float, a start of 0
			// gives NaN rather than an exception.
			float percent = (float) (lngRange.start - lngRange.end) / (float) lngRange.start;
			// The format string receives the available amount (end) first and the total (start)
			// second.
			availableCapacityView.setText(String.format(
					getString(R.string.vod_download_available_capacity), StorageUtil.formatSize(lngRange.end, 1),
					StorageUtil.formatSize(lngRange.start, 1)));
			((CapacityView) findViewById(R.id.capacity)).setCapacityPercent(percent);
			// Low-space warning threshold of 2097152, which is 2 × 1024 × 1024.
			if (lngRange.end <= 2097152L) {
				// One Toast is kept and reused, so repeated low-space checks update the same toast
				// rather than creating new ones.
				if (toast == null) {
					toast = Toast.makeText(this, R.string.vod_download_not_enough_space, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast.setText(R.string.vod_download_not_enough_space);
				}
				toast.show();
			}
		}
	}

	/**
	 * Holds the activity to update and a separate context used for registration; onCreate passes
	 * the same activity for both.
	 */
	public static class TaskCompeletBroadcastReceiver extends BroadcastReceiver {
	    Context context = null;
    
	    final DownloadActivity activity;
    
	    public TaskCompeletBroadcastReceiver(DownloadActivity activity, Context ctx)  {
	        super();
	        this.activity = activity;
	        this.context = ctx;
	    }
    
	    public final void registerAction(String action) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(action);
	        this.context.registerReceiver(this, filter);
	    }
    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction()
	                .equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
	            // A missing state defaults to -1, which matches no case, so the broadcast is
	            // ignored; a missing count defaults to 0, which is treated as an empty list.
	            final int state = intent.getIntExtra(
	                    "com.velvilix.download.intent.BROADCAST_TASK_STATE", -1);
	            final int taskCount = intent.getIntExtra("task_count", 0);
	            switch (state) {
	                case 0:
	                	// The popup is inflated and configured only once. Its background is black
	                	// at alpha 153 of 255, and a touch listener on its layout is given the
	                	// activity.
	                	if(activity.hintPopup == null) {
	                		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).
	                				inflate(R.layout.task_complete_hint_layout, null);
	                		activity.hintPopup = new PopupWindow(layout, 
	                				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
	                		activity.hintPopup.setFocusable(true);
	                		activity.hintPopup.setOutsideTouchable(true);
	                		activity.hintPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
	                		activity.hintPopup.update();
	                		layout.setOnTouchListener(new DownloadTouchListener(activity));
	                	}
	                	if(!activity.hintPopup.isShowing()) {
	                		// Shown under the title bar, shifted 50 pixels left, unless it is
	                		// already on screen.
	                		activity.hintPopup.showAsDropDown(activity.titleBar, -50, 0);
	                	}
	                	// When editing and no tasks remain, edit mode ends and the edit image is
	                	// disabled, since there is nothing left to edit.
	                	if(activity.editMode && taskCount <= 0) {
							activity.editMode = !activity.editMode;
							activity.downloadAdapter.notifyDataSetChanged();
							activity.titleBar.setOptionTextVisibility(View.GONE);
							activity.titleBar.setOptionImageVisibility(View.VISIBLE);
							activity.titleBar.setOptionImageEnable(false);
	                	}
	                	// In this case a positive count leaves the current list or empty-icon
	                	// visibility unchanged.
	                	if(taskCount <= 0) {
	                		activity.emptyIconLayout.setVisibility(View.VISIBLE);
	                    	activity.listView.setVisibility(View.GONE);
	                	}
	                    break;
	                // Example: state 4 with task_count 0 while editing turns editMode off, shows
	                // the disabled edit image, hides the list and shows the empty icon.
	                case 4:
	                	if(activity.editMode && taskCount <= 0) {
							activity.editMode = !activity.editMode;
							activity.downloadAdapter.notifyDataSetChanged();
							activity.titleBar.setOptionTextVisibility(View.GONE);
							activity.titleBar.setOptionImageVisibility(View.VISIBLE);
							activity.titleBar.setOptionImageEnable(false);
	                	}
	                	if(taskCount > 0) {
	                		activity.emptyIconLayout.setVisibility(View.GONE);
	                    	activity.listView.setVisibility(View.VISIBLE);
	                	} else {
	                		activity.emptyIconLayout.setVisibility(View.VISIBLE);
	                    	activity.listView.setVisibility(View.GONE);
	                	}
	                    break;
	               case 3:
	            	   // This is the only place in this class that re-enables the edit image, once
	            	   // tasks exist again.
	            	   if(taskCount > 0) {
	            		   activity.emptyIconLayout.setVisibility(View.GONE);
	                   	   activity.listView.setVisibility(View.VISIBLE);
	                   	   activity.titleBar.setOptionImageEnable(true);
	            	   } else {
	            		   activity.emptyIconLayout.setVisibility(View.VISIBLE);
	                   	   activity.listView.setVisibility(View.GONE);
	            	   }
	                   break;
	            }

	        }
	    }
    
	}
}
