/*
 * Passes video size changes from the underlying MediaPlayer to the external listener of
 * SystemMediaPlayer, reporting the wrapper as the source and the width and height unchanged.
 */
package com.velvilix.videomaster.player;

final class PlayerVideoSizeForwarder implements
        android.media.MediaPlayer.OnVideoSizeChangedListener {
	
	final SystemMediaPlayer player;

    PlayerVideoSizeForwarder(SystemMediaPlayer player) {
        this.player = player;
    }

	@Override
	public final void onVideoSizeChanged(android.media.MediaPlayer mp,
			int width, int height) {
        player.myLogger("onVideoSizeChanged ");
        player.mExternalVideoSizeChangedListener.onVideoSizeChanged(player,
				width, height);
	}

}
