/*
 * Shows the resources of one nearby account. start serializes the account's JSON into an Intent
 * extra under a class-qualified key, and getJsonWrapper parses it back for the fragment. A missing
 * or malformed extra comes back as null from getJsonWrapper.
 */
package com.velvilix.videomaster;

import android.content.Intent;
import android.os.Bundle;

import com.velvilix.json.JsonWrapper;
import com.velvilix.uibase.BaseActivity;
import com.velvilix.videomaster.fragment.NearbyResourceFragment;

/**
 * 显示一个附近帐号的资源：帐号的JSON随Intent传来，由NearbyResourceFragment读取
 */
public class NearbyResourceActivity extends BaseActivity {
	/**
	 * The key is prefixed with the class name so that it cannot clash with other extras.
	 */
	private static final String KEY_ACCOUNT = "com.velvilix.videomaster.NearbyResourceActivity.Account";

	public static void start(BaseActivity from, JsonWrapper account) {
		Intent intent = new Intent(from, NearbyResourceActivity.class);
		intent.putExtra(KEY_ACCOUNT, account.toString());
		from.startActivity(intent);
	}

	public static JsonWrapper getJsonWrapper(Intent intent) {
		return JsonWrapper.parse(intent.getStringExtra(KEY_ACCOUNT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// The fragment goes into android.R.id.content, so the activity needs no layout of its
			// own.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new NearbyResourceFragment()).commit();
		}
	}
}
