/*
 * Splash screen that closes itself with a fade. Each onResume starts a timer, and when onTimer
 * fires, or when back is pressed, the activity finishes with fade-in and fade-out animations.
 */
package com.velvilix.videomaster;

import android.os.Bundle;
import android.view.KeyEvent;

import com.velvilix.uibase.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected final void onTimer(int timerId) {
        this.finishWithAnimation(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finishWithAnimation(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is started again on every resume, not only on the first one.
        this.startTimer(1000, 1500);
    }
}
