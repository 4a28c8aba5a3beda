/*
 * Shows a two-button alert built from the dialog_alarm layout, with the network-switch title and a
 * scrollable hint. The right button gets a DialogStartTasksListener and the left a
 * DialogCloseListener, each given this activity.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogActivity extends Activity {
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm);
		TextView title = (TextView) findViewById(R.id.dlg_title);
		title.setText(getString(R.string.network_switch_title));
		TextView content = (TextView) findViewById(R.id.dlg_content);
		content.setText(getString(R.string.network_switch_hint));
		// Lets the body text scroll inside its view when the hint is longer than the space it is
		// given.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// These new params set full width and content height but carry no RelativeLayout
		// positioning rules, so any rules the layout file put on this view no longer apply.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(lp);
		TextView confirmBtn = (TextView) findViewById(R.id.dlg_right_btn);
		confirmBtn.setText(this.getString(R.string.yes));
		confirmBtn.setOnClickListener(new DialogStartTasksListener(this));
		TextView cancelBtn = (TextView) findViewById(R.id.dlg_left_btn);
		cancelBtn.setText(this.getString(R.string.no));
		cancelBtn.setOnClickListener(new DialogCloseListener(this));
	}

}
