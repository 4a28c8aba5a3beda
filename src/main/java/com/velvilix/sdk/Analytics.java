package com.velvilix.sdk;

import android.content.Context;

import com.velvilix.util.LLog;

/**
 * 统计事件。没有统计服务器，事件写入应用的日志（LLog）。
 */
public final class Analytics
{
    private static final String TAG = "Analytics";

    private static String packageName = "";

    public static void init(Context context)
    {
        packageName = context.getPackageName();
    }

    public static void onEvent(Context context, int type, String eventId, String label)
    {
        LLog.log(TAG, packageName + " event " + type + " " + eventId + "=" + label);
    }
}
