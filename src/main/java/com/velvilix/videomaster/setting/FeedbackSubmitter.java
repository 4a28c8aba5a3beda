/*
 * Coordinates feedback for the whole process. Saves and uploads run one at a time on a
 * single-thread executor, and retryCount tracks the upload round it shares with FeedbackSaver and
 * PendingFeedbackUploader.
 */
package com.velvilix.videomaster.setting;

import android.content.Context;

import com.velvilix.videomaster.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackSubmitter {

	private static FeedbackSubmitter instance;

	/**
	 * -1 means no round is running, 0 to 3 count upload attempts, and submitFeedback sets 3 until
	 * its save resets the value.
	 */
	int retryCount = -1;

	final ExecutorService executor = Executors.newSingleThreadExecutor();

	Runnable uploadTask = new PendingFeedbackUploader(this);

	static String uploadUrl;

	static final String logTag = FeedbackSubmitter.class.getSimpleName();

	private FeedbackSubmitter(Context context) {
		uploadUrl = "https://api.feedback-server.example/"
				+ context.getString(R.string.update_id) + "/feedback";
	}

	public static synchronized FeedbackSubmitter getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackSubmitter(context);
		}
		return instance;
	}

	public final void uploadPending() {
		// A round starts only when none is in progress; otherwise the call does nothing.
		if (retryCount < 0) {
			retryCount = 0;
			executor.execute(uploadTask);
		}
	}

	public final void submitFeedback(String email, String content) {
		// Holds off uploadPending until the save finishes and sets -1.
		retryCount = 3;
		executor.execute(new FeedbackSaver(this, email, content));
	}
}
