/*
 * One-time file-sharing prompt gated by the "file_share" preference. launchShareIfNeeded starts it
 * for a result only while that flag is false. onCreate lists rows from MediaProvider, or, when
 * there are none, sets the flag and finishes with result 0. Pressing the goon button also sets the
 * flag and returns 0, while other clicks and the back key return 1 without setting it, so the
 * prompt will be started again on a later call.
 */
package com.velvilix.videomaster;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.control.TitleBar;
import com.velvilix.service.MediaProvider;
import com.velvilix.uibase.BaseActivity;

import java.util.HashMap;
import java.util.Set;

public class FileShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Returns true only when the activity was actually started.
	 */
	public static boolean launchShareIfNeeded(BaseActivity activity, int requestCode) {
		boolean launched = false;
		if(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("file_share", false)) {
			activity.startActivityForResult(new Intent(activity, FileShareActivity.class), requestCode);
			launched = true;
		}
		return launched;
	}

	private ListView listView;

	private LocalVideoAdapter fileAdapter;

	/**
	 * Read by updateGoonButton as Long ids mapped to Boolean checked flags; any other value type
	 * would fail its casts.
	 */
	HashMap checkedStates = new HashMap();

	protected final void updateGoonButton() {
		boolean anyChecked = false;
		// Stops at the first true value. An empty map leaves anyChecked false, which disables the
		// button.
		for(Long id : (Set<Long>)checkedStates.keySet()) {
			anyChecked = (Boolean) checkedStates.get(id);
			if(anyChecked) {
				break;
			}
		}
		TextView goonBtn = (TextView) findViewById(R.id.goon);
		// On the first call the button's original colors are stored in its tag, so they can be
		// restored when it becomes enabled again; while disabled it is drawn in flat grey.
		if(goonBtn.getTag() == null) {
			goonBtn.setTag(goonBtn.getTextColors());
		}
		goonBtn.setEnabled(anyChecked);
		goonBtn.setTextColor(anyChecked ? (ColorStateList) goonBtn.getTag() : ColorStateList.valueOf
				(0xffa7a7a7));
	}

	@Override
	public void onClick(View src) {
		if(src.getId() == R.id.goon) {
			PreferenceManager.getDefaultSharedPreferences(this).
					edit().putBoolean("file_share", true).commit();
			setResult(0);
			finish();
		} else {
			// The title bar's back view also uses this listener, so it lands here with result 1.
			setResult(1);
			finish();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_share);
		TitleBar titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.file_share_title);
		titleBar.setBackViewListener(this);
		View goon = findViewById(R.id.goon);
		goon.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		Cursor cursor = null;
		try {
			// Query exceptions are swallowed. A null cursor leaves the list without an adapter and
			// keeps the screen open.
			cursor = getContentResolver().query(MediaProvider.CONTENT_URI, null, null, null, null);
		} catch(Exception e) {

		}
		if(cursor != null) {
			if(cursor.getCount() <= 0) {
				// An empty cursor is never handed to the adapter, so it is closed here.
				cursor.close();
				PreferenceManager.getDefaultSharedPreferences(this).
						edit().putBoolean("file_share", true).commit();
				setResult(0);
				finish();
			} else {
				fileAdapter = new LocalVideoAdapter(this, this);
				listView.setAdapter(fileAdapter);
				fileAdapter.changeCursor(cursor);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// fileAdapter stays null when the query failed or returned no rows.
		if(fileAdapter != null) {
			fileAdapter.changeCursor(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode) {
			// Back is handled here so it reports result 1 before finishing; every other key
			// returns false, marking it unhandled.
			case KeyEvent.KEYCODE_BACK:
				setResult(1);
				finish();
				handled = true;
				break;
		}

		return handled;
	}
}
