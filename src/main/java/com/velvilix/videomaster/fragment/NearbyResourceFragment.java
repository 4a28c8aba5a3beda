/*
 * Lists the resources described by the JsonWrapper in the hosting activity's intent, using
 * NearbyResourceAdapter inside a JsonArrayListView. The title bar's option image opens
 * DownloadActivity, and a badge shows the download task count: it is read from DownloadManager
 * when the view is created and then updated from task-status broadcasts. An empty adapter after a
 * refresh shows a fail page whose button (ResourceRefreshListener) retries.
 */
package com.velvilix.videomaster.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.control.TitleBar;
import com.velvilix.download.DownloadManager;
import com.velvilix.json.JsonArrayListView;
import com.velvilix.json.JsonWrapper;
import com.velvilix.json.OnDataStatusListener;
import com.velvilix.sdk.Analytics;
import com.velvilix.uibase.BaseFragment;
import com.velvilix.videomaster.DownloadActivity;
import com.velvilix.videomaster.NearbyResourceActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.adapter.NearbyResourceAdapter;

public final class NearbyResourceFragment extends BaseFragment implements View.OnClickListener,
		OnDataStatusListener {

	JsonArrayListView listView;

	/**
	 * 刷新失败页面
	 */
	RelativeLayout failHintLayout;

	/**
	 * 下载队列数
	 */
	private TextView taskCountText;

	private NearbyResourceAdapter resourceAdapter;

	/**
	 * 标题条
	 */
	private TitleBar titleBar;

	/**
	 * 刷新按钮
	 */
	private Button refreshButton;

	private JsonWrapper jsonWrapper;

	/**
	 * 下载任务监听者
	 */
	private TaskCompeletBroadcastReceiver taskReceiver;

	/**
	 * Examples: 0 hides the badge, 42 shows "42" and 150 shows "99+".
	 */
	final void updateTaskCount(int count) {
		if (count > 0) {
			taskCountText.setVisibility(View.VISIBLE);
			if (count > 99) {
				taskCountText.setText("99+");
			} else {
				taskCountText.setText("" + count);
			}
		} else {
			taskCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onNoMoreData() {
		listView.setHeaderNotify("no more data");
	}

	/**
	 * Results go to the list header; a failure leaves the fail page's visibility unchanged.
	 */
	@Override
	public final void onRefreshFinished(int result, int nums) {
		if (result == 0) {
			listView.setHeaderNotify(nums + " file(s) loaded");
			failHintLayout.setVisibility(View.GONE);
		} else {
			Analytics.onEvent(getActivity(), 1, "nearby_enter_op", "fail_nums");
			listView.setHeaderNotify("failed to refresh file");
		}
		// A successful refresh with no items also switches to the fail page; the retry listener is
		// set again each time.
		if (resourceAdapter.getCount() <= 0) {
			failHintLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			refreshButton
					.setOnClickListener(new ResourceRefreshListener(this));
		} else {
			listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public final void onLoadMoreFinished(int result, int nums) {
		if (result == 0) {
			listView.setHeaderNotify(nums + " file(s) loaded");
		} else {
			listView.setHeaderNotify("failed to load file");
		}
	}

	/**
	 * Only the title bar's option image is handled; other ids fall through.
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_option_image:
			Intent taskIntent = new Intent(getActivity(),
					DownloadActivity.class);
			startActivity(taskIntent);
			break;

		default:
			break;
		}

	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Read before the adapter is built, since the adapter takes it.
		jsonWrapper = NearbyResourceActivity.getJsonWrapper(getActivity().getIntent());
		View view = inflater.inflate(R.layout.fragment_nearby_resource, container,
				false);

		listView = (JsonArrayListView) view.findViewById(R.id.list);
		resourceAdapter = new NearbyResourceAdapter(getActivity(), listView,
				jsonWrapper);
		listView.setAdapter(resourceAdapter);
		listView.setOnDataStatusListener(this);

		titleBar = (TitleBar) view.findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.nearby);
		titleBar.openBackView();
		titleBar.setOptionImage(R.drawable.action_bar_download_btn_selector);
		titleBar.setOptionImageVisibility(View.VISIBLE);
		titleBar.setOptionListener(this);
		taskCountText = (TextView) view.findViewById(R.id.tv_option_hint);
		failHintLayout = (RelativeLayout) view
				.findViewById(R.id.fail_hint_layout);
		refreshButton = (Button) view.findViewById(R.id.refresh_button);
		// Seeds the badge from the cached count so it is correct before any broadcast arrives.
		updateTaskCount(DownloadManager.getInstance(getActivity())
				.getCachedCount());
		// Registers with the activity context; onDestroy unregisters through getActivity().
		taskReceiver = new TaskCompeletBroadcastReceiver(this, getActivity());
		taskReceiver
				.registerAction("com.velvilix.download.receiver.TASK_STATUS_CHANGE");

		return view;
	}

	@Override
	public final void onDestroy() {
		listView.uninit();
		super.onDestroy();
		getActivity().unregisterReceiver(taskReceiver);
	}

	@Override
	public final void onPause() {
		// resourceAdapter is null until onCreateView has run.
		if (resourceAdapter != null) {
			resourceAdapter.clearAddedIds();
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (resourceAdapter != null) {
			resourceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Static class holding the fragment explicitly, so the receiver keeps no implicit outer
	 * reference.
	 */
	public static class TaskCompeletBroadcastReceiver extends BroadcastReceiver {
		Context context = null;
		final NearbyResourceFragment fragment;

		public TaskCompeletBroadcastReceiver(final NearbyResourceFragment fragment, Context context) {
			super();
			this.fragment = fragment;
			this.context = context;
		}

		public final void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// States 0, 3 and 4 all refresh the badge from "task_count", which defaults to 0 and
			// so hides it; any other state, including the default -1, is ignored.
			if (intent.getAction().equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
				int state = intent.getIntExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE", -1);
				switch (state) {
				case 0:
					fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
					break;
				case 3:
					fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
					break;
				case 4:
					fragment.updateTaskCount(intent.getIntExtra("task_count", 0));
					break;
				}
			}
		}
	}
}
