/*
 * Runnable that slides the player's left bar out with the left-out animation, then hides it.
 */
package com.velvilix.videomaster.vod;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.velvilix.videomaster.R;

/**
 * 左侧控制条隐藏的Runnable
 */
final class LeftBarHider implements Runnable {
    final VodPlayerView view;

    LeftBarHider(VodPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Acts only while the bar is visible, so running it on a hidden bar plays no animation.
        if(view.mLeftBarView.getVisibility() == View.VISIBLE) {
            view.mLeftBarView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.vod_control_bar_left_out));
            view.mLeftBarView.setVisibility(View.GONE);
        }
    }
}
