package com.velvilix.videomaster;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the same two-button alert layout as the network dialog, but with the exit title and a
 * scrollable exit-task hint. The right button gets an ExitConfirmListener and the left an
 * ExitCancelListener, each given this activity.
 */
public class ExitDialogActivity extends Activity {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm);
		TextView title = (TextView) findViewById(R.id.dlg_title);
		title.setText(getString(R.string.exit_hint_title));
		TextView content = (TextView) findViewById(R.id.dlg_content);
		content.setText(getString(R.string.exit_task_hint));
		// Lets a long exit hint scroll within its view.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// New params fix full width and content height but drop any RelativeLayout rules the
		// layout file set on this view.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(lp);
		TextView confirmBtn = (TextView) findViewById(R.id.dlg_right_btn);
		confirmBtn.setText(this.getString(R.string.yes));
		confirmBtn.setOnClickListener(new ExitConfirmListener(this));
		TextView cancelBtn = (TextView) findViewById(R.id.dlg_left_btn);
		cancelBtn.setText(this.getString(R.string.no));
		cancelBtn.setOnClickListener(new ExitCancelListener(this));
	}
}
