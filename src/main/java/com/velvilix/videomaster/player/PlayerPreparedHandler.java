/*
 * Handles a MediaPlayer becoming prepared. The first time, it notifies the external listener once
 * for the whole playlist; for later segments it either resumes a pending seek or starts playback.
 */
package com.velvilix.videomaster.player;

final class PlayerPreparedHandler implements
        android.media.MediaPlayer.OnPreparedListener {

	final SystemMediaPlayer player;

    PlayerPreparedHandler(SystemMediaPlayer player) {
        this.player = player;
    }


	@Override
	public final void onPrepared(android.media.MediaPlayer mp) {
		
        player.myLogger("onPrepared ");
		if (!player.mIsPlaylistPrepared) {
            player.mExternalPreparedListener.onPrepared(player);
            player.mIsPlaylistPrepared = true;
		} else {
			// State 2 marks a seek requested before this segment was ready. It becomes 1 while the
			// seek runs, and the seek-complete handler resets it to 0.
			if (player.mSeekingState == 2) {
                player.mSeekingState = 1;
                player.mCurrentPlayer.seekTo(player.mSeekPositionInMills);
			} else {
                player.mCurrentPlayer.start();
			}
		}
	}	

}
