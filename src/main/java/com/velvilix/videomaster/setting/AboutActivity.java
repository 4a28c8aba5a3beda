/*
 * Shows the about screen with a title bar that offers a back action. It displays the installed
 * version, read from the package manager using the app's own package name and shown as V followed
 * by the version name.
 */
package com.velvilix.videomaster.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.velvilix.control.TitleBar;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.XPlayerApp;

public class AboutActivity extends BaseActivity {

	private TitleBar titleBar;

	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about_layout);

		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_setting_about);
		titleBar.openBackView();
		versionView = (TextView) findViewById(R.id.app_version);
		// If NameNotFoundException is thrown, only the stack trace is printed and the version view
		// keeps whatever text the layout gives it.
		try {
			PackageInfo pi = XPlayerApp.getInstance().getPackageManager()
					.getPackageInfo(XPlayerApp.getInstance().getPackageName(), 0);
			versionView.setText("V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
