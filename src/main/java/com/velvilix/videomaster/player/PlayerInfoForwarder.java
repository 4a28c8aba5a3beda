/*
 * Relays MediaPlayer info events to the external info listener of SystemMediaPlayer, passing the
 * wrapper as the source and returning that listener's answer unchanged.
 */
package com.velvilix.videomaster.player;

final class PlayerInfoForwarder
        implements android.media.MediaPlayer.OnInfoListener {
	
	final SystemMediaPlayer player;

    PlayerInfoForwarder(SystemMediaPlayer player) {
        this.player = player;
    }


	@Override
	public final boolean onInfo(android.media.MediaPlayer mp, int what,
			int extra) {
        player.myLogger("onInfo ");
		return player.mExternalInfoListener.onInfo(player, what, extra);
	}
	
	
}
