/*
 * Relays MediaPlayer errors to the external error listener of SystemMediaPlayer, passing the
 * wrapper in place of the raw player; the listener's return value is passed back as the result.
 */
package com.velvilix.videomaster.player;

final class PlayerErrorForwarder implements
		android.media.MediaPlayer.OnErrorListener {
	
	final SystemMediaPlayer player;

    PlayerErrorForwarder(SystemMediaPlayer player) {
        this.player = player;
    }


	@Override
	public final boolean onError(android.media.MediaPlayer mp, int what,
			int extra) {
        player.myLogger("onError ");
		return player.mExternalErrorListener.onError(player, what, extra);
	}
}
