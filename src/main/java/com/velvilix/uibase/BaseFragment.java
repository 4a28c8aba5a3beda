/*
 * Fragment base class whose empty onShow and onHide hooks are called by TabController when the
 * fragment's tab is selected, reselected or left. startActivity goes through the host activity, so
 * call it only while the fragment is attached, because getActivity() is null otherwise.
 */
package com.velvilix.uibase;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * Fragment基类，提供显示和隐藏时的回调。
 * 
 */
public abstract class BaseFragment extends Fragment
{
    private HashMap timers = new HashMap();

    private Handler timerHandler = new FragmentTimerHandler(this);

    private Handler idleHandler = new FragmentIdleHandler(this);

    protected static void onTimerTick()
    {}

    protected static void onIdleTick()
    {}

    public void onShow()
    {}
    
    public void onHide()
    {}

    /**
     * 重载startActivity，这样就可以直接在Fragment中通过startActivity()启动其他Acitivity，而不需要每次都使用getActivity().startActivity()启动。
     */
    @Override
    public void startActivity(Intent intent)
    {
        getActivity().startActivity(intent);
    }
}
