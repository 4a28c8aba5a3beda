/*
 * Feedback form that collects an email and a message and hands them to FeedbackSubmitter, which
 * saves and uploads them in the background. Submit is enabled only while both fields are
 * non-blank. After a submit it clears the fields and shows a success dialog; dismissing that
 * dialog closes the activity. Drafts survive between visits through the email and content
 * preferences, written in onDestroy and read back in onCreate.
 */
package com.velvilix.videomaster.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvilix.control.TitleBar;
import com.velvilix.sdk.BaseActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.dialog.MessageDialog;

public class FeedBackActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TitleBar titleBar;

	/**
	 * Package-visible, like the two inputs, so FeedbackTextWatcher can read the text and toggle
	 * the button.
	 */
	View submitButton;

	EditText emailInput;

	EditText contentInput;

	private MessageDialog successDialog;

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			final String email = emailInput.getText().toString().trim();
			final String content = contentInput.getText().toString().trim();
			// Returns at once because saving and uploading run on the submitter's executor, so the
			// success dialog appears before anything is stored.
			FeedbackSubmitter.getInstance(this).submitFeedback(email, content);

			String title = getString(R.string.feedback_success_title);
			String message = getString(R.string.feedback_success_content);
			// The dialog and its dismiss listener are created once and reused on later submits.
			if (successDialog == null) {
				successDialog = new MessageDialog(FeedBackActivity.this);
				successDialog
						.setOnDismissListener(new FeedbackDismissListener(this));
			}

			successDialog.setTitleText(title);
			successDialog.setContentText(message);
			successDialog.show();
			// Clearing runs the text watcher, which disables submit, and it also means onDestroy
			// stores empty drafts after a submit.
			emailInput.setText("");
			contentInput.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		titleBar.setTitle(R.string.vod_setting_feedback);
		titleBar.openBackView();

		emailInput = (EditText) findViewById(R.id.feedback_email);
		contentInput = (EditText) findViewById(R.id.feedback_content);

		submitButton = findViewById(R.id.feedback_commit);
		submitButton.setOnClickListener(this);

		FeedbackTextWatcher textWatcher = new FeedbackTextWatcher(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String email = sp.getString("email", "");
		emailInput.setText(email);
		
		String content = sp.getString("content", "");
		contentInput.setText(content);
		
		// The watcher is attached only after the restored text is set, so the button is enabled
		// here directly; this check does not trim, unlike the watcher.
		if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(email)){
			submitButton.setEnabled(true);
		}

		emailInput.addTextChangedListener(textWatcher);
		contentInput.addTextChangedListener(textWatcher);

		emailInput.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (successDialog != null) {
			successDialog.dismiss();
			successDialog = null;
		}
		// Saves the current field contents as drafts, untrimmed.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("content", contentInput.getText().toString()).putString("email", emailInput.getText().toString()).commit();
	}
}
