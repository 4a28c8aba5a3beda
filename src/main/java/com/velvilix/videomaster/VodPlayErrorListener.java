/*
 * Forwards every playback error to the activity's handler as message 77894; the what and extra
 * codes are not used.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;

final class VodPlayErrorListener implements MediaPlayer.OnErrorListener {
		final VodPlayActivity activity;
		
		VodPlayErrorListener(final VodPlayActivity vodActivity) {
			this.activity = vodActivity;
		}

		@Override
		public boolean onError(final MediaPlayer mp, final int what,
				final int extra) {
			activity.handler.sendEmptyMessage(77894);
			// Returning true marks the error as handled, so MediaPlayer does not go on to call its
			// completion listener.
			return true;
		}

	}
