/*
 * Analytics facade. init passes the context on to LeoStat, while onEvent sends nothing out and
 * only writes one log line with the event's type, id and label.
 */
package com.velvilix.sdk;

import android.content.Context;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.util.LLog;

/**
 * 统计事件。没有统计服务器，事件写入应用的日志（LLog）；初始化时把应用交给LeoStat。
 */
public final class Analytics
{
    private static final String TAG = "Analytics";

    public static void init(Context context)
    {
        LeoStat.init(context);
    }

    public static void onEvent(Context context, int type, String eventId, String label)
    {
        LLog.log(TAG, "event " + type + " " + eventId + "=" + label);
    }
}
