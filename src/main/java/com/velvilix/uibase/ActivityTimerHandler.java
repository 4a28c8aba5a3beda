/*
 * Runs the owning activity's onTimer on this handler's thread for messages with code 6535, passing
 * arg1 as the timer type.
 */
package com.velvilix.uibase;

import android.os.Handler;
import android.os.Message;

final class ActivityTimerHandler extends Handler
{

    ActivityTimerHandler(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    public final void handleMessage(Message msg)
    {
        if (msg.what == 6535)
        {
            activity.onTimer(msg.arg1);
        }
    }

    final BaseActivity activity;
}
