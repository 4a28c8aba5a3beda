/*
 * Activity base class that adds one reused Toast and repeating timers identified by an int type.
 * Each type maps to its own java.util.Timer in timers. The Timer's task posts to timerHandler, so
 * onTimer runs on the looper of the thread that constructed the activity, not on the Timer thread.
 * onDestroy cancels every Timer still registered.
 */
package com.velvilix.uibase;

import android.os.Handler;
import android.widget.Toast;

import com.velvilix.sdk.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

/**
 * 封装一些常用的功能函数（Toast、定时器）。
 * 内部销毁timer机制。
 * 
 */
public class BaseActivity extends BaseFragmentActivity
{
    private HashMap timers = new HashMap();

    private Toast toast;

    Handler timerHandler = new ActivityTimerHandler(this);

    private Handler idleHandler = new ActivityIdleHandler(this);

    protected static void onIdleTick()
    {}

    /**
     * The first tick comes one period after the call; e.g. startTimer(3, 1000) calls onTimer(3)
     * after 1 s and then every second.
     */
    public final long startTimer(int type, long period)
    {
        return scheduleTimer(type, period, period);
    }

    private long scheduleTimer(int type, long dueTime, long period)
    {
        // Cancelling first keeps at most one Timer per type, so restarting a type replaces its
        // schedule instead of adding a second one.
        cancelTimer(type);

        Timer timer = new Timer();
        timers.put(type, timer);

        try
        {
            // Timer.schedule throws for a negative delay or a non-positive period; the exception
            // is swallowed and leaves an idle Timer registered under type until it is cancelled.
            timer.schedule(new ActivityTimerTask(this, type), dueTime, period);
        }
        catch (Exception e)
        {
        }

        return (long)type;
    }

    public final Toast showToast(int textId, int duration)
    {
        String msg = getString(textId);

        // The Toast is created once and then reused, so a later call changes the text and duration
        // of the same toast instead of queueing another.
        if (toast == null)
        {
            toast = Toast.makeText(this, msg, duration);
        }

        toast.setDuration(duration);
        toast.setText(msg);
        toast.show();

        return toast;
    }

    public final void cancelToast()
    {
        if (toast != null)
        {
            toast.cancel();
        }
    }

    public final void cancelTimer(int type)
    {
        if (timers.containsKey(type))
        {
            try
            {
                ((Timer)timers.get(type)).cancel();
            }
            catch (Exception e)
            {
            }
            finally
            {
                timers.remove(type);
            }
        }
    }

    protected void onTimer(int type)
    {}

    public final void finishWithAnimation(int inAnimId, int outAnimId)
    {
        super.finish();
        overridePendingTransition(inAnimId, outAnimId);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Iterator iterator = timers.keySet().iterator();
        while (iterator.hasNext())
        {
            Integer type = (Integer)iterator.next();
            try
            {
                ((Timer)timers.get(type.intValue())).cancel();
            }
            catch (Exception e)
            {
            }
        }
        timers.clear();
    }
}
