/*
 * Runnable that applies a play flag, fixed at construction, to the player view's main button
 * through setMainButtonPlay.
 */
package com.velvilix.videomaster.vod;

/**
 * 更新播放暂停状态的Runnable
 * 
 */
final class MainButtonPlayRunnable implements Runnable {
    final VodPlayerView view;
    final boolean play;

    MainButtonPlayRunnable(VodPlayerView view, boolean play) {
        this.view = view;
        this.play = play;
    }

    @Override
    public void run() {
        view.setMainButtonPlay(play);
    }
}
