/*
 * Logs each buffering update from the system MediaPlayer. It forwards the update to the
 * SystemMediaPlayer's external listener, with the wrapper as the source.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

final class SystemBufferingRelay implements MediaPlayer.OnBufferingUpdateListener {

    final SystemMediaPlayer player;

    SystemBufferingRelay(SystemMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        player.myLogger("onBufferingUpdate ");
        // There is no null check here, so the external listener must be set before buffering
        // updates arrive.
        player.mExternalBufferingUpdateListener.onBufferingUpdate(player, percent);

    }
}
