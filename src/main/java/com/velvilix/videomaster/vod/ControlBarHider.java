/*
 * Runnable that hides the player view's control bar by calling hideControlBar(false) each time it
 * runs.
 */
package com.velvilix.videomaster.vod;

/**
 * 控制条隐藏的Runnable
 */
final class ControlBarHider implements Runnable {
    final VodPlayerView view;

    ControlBarHider(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hideControlBar(false);
    }
}
