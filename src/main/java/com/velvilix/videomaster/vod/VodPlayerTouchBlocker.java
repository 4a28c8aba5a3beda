/*
 * Touch listener that returns true for every event, consuming it so the touch goes no further.
 */
package com.velvilix.videomaster.vod;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截上层事件
 * 
 */
final class VodPlayerTouchBlocker implements View.OnTouchListener {
    final VodPlayerView view;

    VodPlayerTouchBlocker(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return true;
    }
}
