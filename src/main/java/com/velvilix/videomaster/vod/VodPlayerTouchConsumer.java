/*
 * Touch listener that returns true for every event, consuming it so the touch goes no further.
 */
package com.velvilix.videomaster.vod;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费所有触摸事件
 *
 */
final class VodPlayerTouchConsumer implements View.OnTouchListener {
    final VodPlayerView view;

    VodPlayerTouchConsumer(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return true;
    }
}
