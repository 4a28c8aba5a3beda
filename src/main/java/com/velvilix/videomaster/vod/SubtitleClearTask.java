/*
 * TimerTask that posts a SubtitleClearRunnable through the view, which moves subtitle clearing
 * from the timer thread onto the UI thread.
 */
package com.velvilix.videomaster.vod;

import java.util.TimerTask;

/**
 * 定时清除字幕任务TimerTask
 */

final class SubtitleClearTask extends TimerTask {
    final VodPlayerView view;

    SubtitleClearTask(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new SubtitleClearRunnable(this));
    }
}
