/*
 * Builds the settings screen: a title bar with back, a version label, an update hint dot, rows
 * that open feedback, share and about screens or run an update check, and a spinner for the
 * download task count. onCreate wires everything once, and onResume only rechecks the update hint.
 */
package com.velvilix.videomaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.control.TitleBar;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.videomaster.setting.AboutActivity;
import com.velvilix.videomaster.setting.FeedBackActivity;
import com.velvilix.videomaster.setting.ShareSettingActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String	TAG	= SettingActivity.class.getSimpleName();
    private RelativeLayout		downloadSettingLayout;
    private RelativeLayout		shareSettingLayout;
    private RelativeLayout		feedBackLayout;
    private RelativeLayout		updateLayout;
    private RelativeLayout		aboutLayout;
    private TitleBar			titleBar;
    SharedPreferences			preferences;
    private Spinner				taskCountSpinner;
    /**
     * The value 2 is the fallback used when "task_count" is missing from the default preferences.
     */
    private int					taskCount	= 2;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_setting:
                startActivity(new Intent(SettingActivity.this,
                        ShareSettingActivity.class));
                break;
            case R.id.feed_back:
                startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                break;
            case R.id.update:
                LeoStat.checkUpdate();

                break;
            case R.id.about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_setting);
        titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
        titleBar.setTitle(R.string.setting);
        titleBar.openBackView();
        titleBar.setOptionListener(this);
        downloadSettingLayout = (RelativeLayout) findViewById(R.id.download_setting);

        shareSettingLayout = (RelativeLayout) findViewById(R.id.share_setting);
        feedBackLayout = (RelativeLayout) findViewById(R.id.feed_back);
        updateLayout = (RelativeLayout) findViewById(R.id.update);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        TextView versionTextView = (TextView) findViewById(R.id.version_name);
        // The version text is "V" plus the package versionName. If the package lookup fails, the
        // label keeps its layout text and the stack trace is printed.
        try {
            PackageManager manager = XPlayerApp.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(XPlayerApp.getInstance()
                    .getPackageName(), 0);
            versionTextView.setText("V" + info.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This class only ever makes new_update_hint visible, here and in onResume, and never
        // hides it again.
        if (LeoStat.isUpdateAvailable()) {
            findViewById(R.id.new_update_hint).setVisibility(View.VISIBLE);
        }
        shareSettingLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        taskCount = preferences.getInt("task_count", 2);
        taskCountSpinner = (Spinner) findViewById(R.id.task_count_select);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.download_count, R.layout.spinner_seleted_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        taskCountSpinner.setAdapter(adapter);
        // The stored count maps to a zero-based spinner index: a count of 1 selects the first
        // entry and the default 2 selects position 1.
        taskCountSpinner.setSelection(taskCount - 1, true);
        taskCountSpinner.setOnItemSelectedListener(new SettingSpinnerListener(this));
        // Both rows are hidden after setup, so the share row cannot be tapped from this screen
        // even though its click listener was set above.
        downloadSettingLayout.setVisibility(View.GONE);
        shareSettingLayout.setVisibility(View.GONE);
    }

    /**
     * Rechecks on every return to the screen, so the dot can appear without recreating the
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 检测是否有新版本，显示红点
        if (LeoStat.isUpdateAvailable()) {
            findViewById(R.id.new_update_hint).setVisibility(View.VISIBLE);
        }
    }

}
