/*
 * Advances SystemMediaPlayer through its URL list when a clip ends. It either loads the next
 * segment from position 0 or reports that the whole list has finished.
 */
package com.velvilix.videomaster.player;

final class PlayerCompletionForwarder implements
		android.media.MediaPlayer.OnCompletionListener {
	
	final SystemMediaPlayer player;

    PlayerCompletionForwarder(SystemMediaPlayer player) {
        this.player = player;
    }


	@Override
	public final void onCompletion(android.media.MediaPlayer mp) {
        player.myLogger("onCompletion ");
		// Completions from any MediaPlayer other than the current one are ignored.
		if (mp == player.mCurrentPlayer) {
			player.mCurrentItemIndex++;
			// A null list always ends here; with one URL, the index goes from 0 to 1, which equals
			// the size.
			if (player.mUrlList == null
					|| player.mCurrentItemIndex >= player.mUrlList.size()) {
				player.mExternalCompletionListener.onCompletion(player);
			} else {
				player.mSeekPositionInMills = 0;
				player.changeVideo();
			}
		}
	}
}
