/*
 * Click handler that finishes the dialog activity it was built with, whatever view was clicked.
 */
package com.velvilix.videomaster;

import android.view.View;

final class DialogCloseListener implements View.OnClickListener {
		
		final DialogActivity activity;
		
		DialogCloseListener(final DialogActivity dialogActivity) {
			this.activity = dialogActivity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
