/*
 * Applies a spinner choice of concurrent download count to DownloadManager and persists it as
 * task_count.
 */
package com.velvilix.videomaster.setting;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.download.DownloadManager;

final class DownloadCountSelectListener implements AdapterView.OnItemSelectedListener {

    final DownloadSettingActivity activity;

    DownloadCountSelectListener(DownloadSettingActivity activity) {
        this.activity = activity;
    }

	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
        // Positions are zero-based, so position 0 means one task and position 2 means three;
        // DownloadSettingActivity subtracts 1 when restoring the selection.
        DownloadManager.getInstance(activity).setMaxTasks(position + 1);
        activity.preferences.edit().putInt("task_count", position + 1).commit();
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
