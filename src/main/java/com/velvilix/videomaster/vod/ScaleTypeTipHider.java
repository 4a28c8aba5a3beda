/*
 * Runnable that hides the player view's scale-type tip by setting its visibility to GONE.
 */
package com.velvilix.videomaster.vod;

import android.view.View;

/**
 * 缩放类型提示隐藏的Runnable
 */

final class ScaleTypeTipHider implements Runnable {
    final VodPlayerView view;

    ScaleTypeTipHider(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.mScaleTypeTip.setVisibility(View.GONE);
    }
}
