/*
 * Download settings screen that restores the saved task count into a spinner and hands later
 * choices to DownloadCountSelectListener, which updates DownloadManager and the preference. It
 * also shows an on/off switch image that flips on each tap. The switch state lives only in this
 * instance and starts on.
 */
package com.velvilix.videomaster.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.velvilix.control.TitleBar;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.videomaster.R;

public class DownloadSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBar titleBar;
	/**
	 * Package-visible so DownloadCountSelectListener can write task_count.
	 */
	SharedPreferences preferences;

	private ImageView switchButton;
	private Spinner countSpinner;

	/**
	 * Replaced in onCreate by the stored task_count, which defaults to 2.
	 */
	private int taskCount = 2;
	/**
	 * Never read from or written to preferences, so each new screen shows the switch on.
	 */
	private boolean switchOn = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_button:
			switchOn = !switchOn;
			if (switchOn) {
				switchButton.setImageResource(R.drawable.switch_on);
			} else {
				switchButton.setImageResource(R.drawable.switch_off);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read before the spinner is built because it picks the initial selection.
		taskCount = preferences.getInt("task_count", 2);
		setContentView(R.layout.download_setting);
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_setting_download);
		titleBar.openBackView();

		switchButton = (ImageView) findViewById(R.id.switch_button);
		switchButton.setOnClickListener(this);
		if (switchOn) {
			switchButton.setImageResource(R.drawable.switch_on);
		} else {
			switchButton.setImageResource(R.drawable.switch_off);
		}

		countSpinner = (Spinner) findViewById(R.id.task_count_select);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.download_count, R.layout.spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		countSpinner.setAdapter(adapter);
		// A stored count of 2 selects index 1, the second entry of download_count; a count of 1
		// selects index 0.
		countSpinner.setSelection(taskCount - 1, true);
		countSpinner
				.setOnItemSelectedListener(new DownloadCountSelectListener(this));
	}
}
