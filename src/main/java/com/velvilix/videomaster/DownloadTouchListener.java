/*
 * Touch handler that, when the finger lifts, opens MainActivity with CLEAR_TOP, which removes any
 * activities above an existing MainActivity, and then logs an analytics click event.
 */
package com.velvilix.videomaster;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.velvilix.sdk.Analytics;

final class DownloadTouchListener implements View.OnTouchListener {
		
		final DownloadActivity activity;
		
		DownloadTouchListener(final DownloadActivity downloadActivity) {
			this.activity = downloadActivity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent(XPlayerApp.getInstance(),
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				activity.startActivity(intent);
				//上报从下载列表返回主界面点击次数
				Analytics.onEvent(activity, 1, "download_suc",
						"click_times");
				break;
			}
			// Returning true consumes every touch event, down events included, so the view's own
			// click handling never runs.
			return true;
		}
	}
