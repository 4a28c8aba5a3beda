/*
 * Background task that stores one feedback entry, stamped with the current time in milliseconds as
 * text. If the insert works, it starts an upload of all pending entries.
 */
package com.velvilix.videomaster.setting;

import android.content.ContentValues;

import com.velvilix.videomaster.database.DatabaseHelper;

final class FeedbackSaver implements Runnable {

	final FeedbackSubmitter submitter;
	
	final String content;
	
	final String email;

	FeedbackSaver(FeedbackSubmitter submitter, String email, String content) {
		this.submitter = submitter;
		this.email = email;
		this.content = content;
	}

	@Override
	public final void run() {
        boolean saveResult = false;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("email", email);
			contentValues.put("content", content);
			contentValues.put("submit_date",
					"" + System.currentTimeMillis());
			long insertResult = DatabaseHelper.getInstance().insert(
                    "feedback",
                    "_id", contentValues);
            // Resetting retryCount to -1 is what lets uploadPending start a new upload round.
            if (insertResult > -1) {
				submitter.retryCount = -1;
                saveResult = true;
			}
		} catch (Exception e) {

		} finally {
			// Exceptions are swallowed, so a failed save leaves retryCount at the 3 set by
			// submitFeedback and starts no upload.
			if (saveResult)
				submitter.uploadPending();
		}
	}
}
