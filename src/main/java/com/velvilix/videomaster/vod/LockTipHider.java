/*
 * Runnable that hides the player view's lock tip by setting it to GONE.
 */
package com.velvilix.videomaster.vod;

import android.view.View;

/**
 * 锁屏提示隐藏的Runnable
 */
final class LockTipHider implements Runnable {
    final VodPlayerView view;

    LockTipHider(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.mLockTip.setVisibility(View.GONE);
    }
}
