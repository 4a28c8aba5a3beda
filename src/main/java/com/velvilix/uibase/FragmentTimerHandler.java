/*
 * For messages with code 6535, calls BaseFragment's static onTimerTick hook on this handler's
 * thread; other messages are ignored.
 */
package com.velvilix.uibase;

import android.os.Handler;
import android.os.Message;

final class FragmentTimerHandler extends Handler
{

    FragmentTimerHandler(BaseFragment baseFragment)
    {
        fragment = baseFragment;
    }

    public final void handleMessage(Message msg)
    {
        if (msg.what == 6535)
        {
            BaseFragment.onTimerTick();
        }
    }

    final BaseFragment fragment;
}
