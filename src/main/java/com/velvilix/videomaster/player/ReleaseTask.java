/*
 * Runs release of an OriginalMediaPlayer in an AsyncTask's background thread instead of the
 * caller's thread.
 */
package com.velvilix.videomaster.player;

import android.os.AsyncTask;

/**
 * 在异步线程中 Release 播放器的任务类
 *
 */
final class ReleaseTask extends AsyncTask {

    private OriginalMediaPlayer player;

    public ReleaseTask(OriginalMediaPlayer player) {
        this.player = player;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        player.release();
        // Dropping the reference keeps the task from holding the released player.
        player = null;
        return null;
    }
}
