/*
 * Applies the settings spinner choice as the download manager's maximum task count and saves it
 * under task_count.
 */
package com.velvilix.videomaster;

import android.view.View;
import android.widget.AdapterView;

import com.velvilix.download.DownloadManager;

final class SettingSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final SettingActivity activity;
	
	SettingSpinnerListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Spinner positions start at 0, so position 0 means one task and position 2 sets and
		// stores 3.
		DownloadManager.getInstance(activity).setMaxTasks(position + 1);
		activity.preferences.edit().putInt("task_count", position + 1).commit();
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) { }

}
