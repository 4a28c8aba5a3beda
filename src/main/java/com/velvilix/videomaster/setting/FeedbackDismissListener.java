/*
 * Closes the feedback screen when its success dialog is dismissed, so any way of closing that
 * dialog also leaves the form.
 */
package com.velvilix.videomaster.setting;

import android.content.DialogInterface;

final class FeedbackDismissListener implements DialogInterface.OnDismissListener {

    final FeedBackActivity activity;

    FeedbackDismissListener(FeedBackActivity activity) {
        this.activity = activity;
    }

	public final void onDismiss(DialogInterface dialog) {
        activity.finish();
	}
}
