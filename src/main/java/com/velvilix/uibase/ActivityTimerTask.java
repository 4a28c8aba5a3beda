/*
 * Runs on a Timer thread and posts a code-6535 message with its timer type to the activity's
 * timerHandler, which then calls onTimer.
 */
package com.velvilix.uibase;

import java.util.TimerTask;

final class ActivityTimerTask extends TimerTask
{

    public ActivityTimerTask(BaseActivity activity, int type)
    {
        timerId = 0;
        this.activity = activity;
        timerId = type;
    }

    public final void run()
    {
        activity.timerHandler.obtainMessage(6535, timerId, timerId).sendToTarget();
    }

    final BaseActivity activity;
    private int timerId;
}
