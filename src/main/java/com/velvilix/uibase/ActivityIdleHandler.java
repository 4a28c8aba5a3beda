/*
 * Handler that answers every message by calling BaseActivity's static onIdleTick hook, ignoring
 * the message content.
 */
package com.velvilix.uibase;

import android.os.Handler;
import android.os.Message;

final class ActivityIdleHandler extends Handler
{

    ActivityIdleHandler(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    public final void handleMessage(Message msg)
    {
        BaseActivity.onIdleTick();
    }

    final BaseActivity activity;
}
