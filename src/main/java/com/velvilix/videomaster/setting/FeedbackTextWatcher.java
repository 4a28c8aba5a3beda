/*
 * Keeps the feedback submit button enabled only while both email and content hold non-blank text,
 * rechecking both fields after any edit to either.
 */
package com.velvilix.videomaster.setting;

import android.text.Editable;
import android.text.TextWatcher;

final class FeedbackTextWatcher implements TextWatcher {
	
	final FeedBackActivity activity;
	
	FeedbackTextWatcher(FeedBackActivity activity){
		this.activity = activity;
	}

    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
        final String email = activity.emailInput.getText().toString().trim();
        // Whitespace-only input counts as empty because of the trim.
        boolean isEnabled = !activity.contentInput.getText().toString().trim()
				.isEmpty() && !email.isEmpty();
        activity.submitButton.setEnabled(isEnabled);
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
