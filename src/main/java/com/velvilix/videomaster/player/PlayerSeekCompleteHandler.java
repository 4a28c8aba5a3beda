/*
 * Ends a seek on SystemMediaPlayer by clearing its seeking state. It then either runs the seek
 * that was requested while this one ran or notifies the external seek listener.
 */
package com.velvilix.videomaster.player;

final class PlayerSeekCompleteHandler implements
        android.media.MediaPlayer.OnSeekCompleteListener {
	
	final SystemMediaPlayer player;

    PlayerSeekCompleteHandler(SystemMediaPlayer player) {
        this.player = player;
    }


	@Override
	public final void onSeekComplete(android.media.MediaPlayer mp) {
        player.myLogger("onSeekComplete ");
        player.mSeekingState = 0;
		// Only the single last requested position is kept, so only one follow-up seek runs.
		if (player.mNeedAnotherSeek) {
            player.mNeedAnotherSeek = false;
            player._seekTo(player.mLastSeekPositionInMills);
		} else {
            player.mExternalSeekCompleteListener.onSeekComplete(player);
		}
	}

}
