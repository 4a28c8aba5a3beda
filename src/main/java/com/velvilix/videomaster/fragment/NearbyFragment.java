/*
 * Shows nearby accounts in a JsonArrayListView backed by NearbyAccountAdapter and reacts to the
 * list's data-status callbacks. After a refresh, a result banner appears and HideHintRunnable
 * hides it 3 seconds later. If the adapter is empty, a fail page replaces the list, and its button
 * (NearbyRefreshListener) retries. A click opens NearbyResourceActivity with that item's
 * JsonWrapper.
 */
package com.velvilix.videomaster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.json.JsonArrayListView;
import com.velvilix.json.JsonWrapper;
import com.velvilix.json.OnDataStatusListener;
import com.velvilix.sdk.Analytics;
import com.velvilix.uibase.BaseActivity;
import com.velvilix.uibase.BaseFragment;
import com.velvilix.videomaster.NearbyResourceActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.adapter.NearbyAccountAdapter;

public class NearbyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, OnDataStatusListener {

	/**
	 * Package-visible, like the two hint layouts, so that NearbyRefreshListener and
	 * HideHintRunnable can reach it.
	 */
	JsonArrayListView listView;

	/**
	 * 刷新完成提醒
	 */
	RelativeLayout finishHintLayout;

	/**
	 * 刷新失败页面
	 */
	RelativeLayout failHintLayout;

	private TextView hintText;

	/**
	 * 刷新按钮
	 */
	private Button refreshButton;

	private NearbyAccountAdapter adapter;

	@Override
	public final void onNoMoreData() {
		listView.setHeaderNotify("no more data");
	}

	/**
	 * A result of 0 is taken as success and shows the loaded count; any other value logs an
	 * analytics event and shows a failure text without hiding the fail page.
	 */
	@Override
	public final void onRefreshFinished(int result, int nums) {
		if (result == 0) {
			finishHintLayout.setVisibility(View.VISIBLE);
			hintText.setText(nums + " account(s) loaded");
			failHintLayout.setVisibility(View.GONE);
		} else {
			Analytics.onEvent(getActivity(), 1, "nearby_refresh", "fail_nums");
			finishHintLayout.setVisibility(View.VISIBLE);
			hintText.setText("failed to refresh account");
		}
		// Checked whatever the result: a successful refresh that returns zero accounts still
		// switches to the fail page.
		if (adapter.getCount() <= 0) {
			failHintLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			refreshButton.setOnClickListener(new NearbyRefreshListener(this));
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		// A new Handler is made on each call, so the delayed hide runs on the calling thread's
		// looper after 3000 ms.
		HideHintRunnable runnable = new HideHintRunnable(this);
		Handler handler = new Handler();
		handler.postDelayed(runnable, 3000);
	}

	@Override
	public final void onLoadMoreFinished(int result, int nums) {
		if (result == 0) {
			listView.setHeaderNotify(nums + " account(s) loaded");
		} else {
			listView.setHeaderNotify("failed to load account");
		}
	}

	@Override
	public final void onShow() {
		// listView is null until onCreateView has run.
		if (listView != null) {
			listView.restorePopupWindows();
		}
	}

	@Override
	public final void onHide() {
		if (listView != null) {

			listView.hideAndSavePopupWindows();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby, container, false);

		listView = (JsonArrayListView) view.findViewById(R.id.list);
		adapter = new NearbyAccountAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnDataStatusListener(this);
		failHintLayout = (RelativeLayout) view.findViewById(R.id.fail_hint_layout);
		finishHintLayout = (RelativeLayout) view.findViewById(R.id.refresh_finish_hint);
		hintText = (TextView) view.findViewById(R.id.hint_text);
		refreshButton = (Button) view.findViewById(R.id.refresh_button);
		return view;
	}

	@Override
	public void onDestroy() {
		listView.uninit();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Looks the item up by row id rather than by position.
		JsonWrapper data = adapter.getItemWrapper(id);
		NearbyResourceActivity.start((BaseActivity) getActivity(), data);
	}
}
