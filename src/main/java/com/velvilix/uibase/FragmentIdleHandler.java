/*
 * Handler that answers every message by calling BaseFragment's static onIdleTick hook, ignoring
 * the message content.
 */
package com.velvilix.uibase;

import android.os.Handler;
import android.os.Message;

final class FragmentIdleHandler extends Handler
{

    FragmentIdleHandler(BaseFragment baseFragment)
    {
        fragment = baseFragment;
    }

    public final void handleMessage(Message msg)
    {
        BaseFragment.onIdleTick();
    }

    final BaseFragment fragment;
}
