/*
 * Base player extending MediaPlayer whose speed, playing-state and resize hooks return zero, false
 * and nothing.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

public class OriginalMediaPlayer extends MediaPlayer {

    public int getDataSourceSpeed() {
        return 0;
    }

    public boolean isPlayerPlaying() {
        return false;
    }

    public void changeVideoSize(int w, int h) {
    }

}
