/*
 * Stand-in for the vendor push SDK (com.leo.push). No push service can be reached here: this
 * keeps the settings the app hands it and logs the start, and no message ever arrives.
 */
package com.leo.push;

import android.content.Context;
import android.util.Log;

public final class PushManager {
    private static PushManager instance;

    private int debugLevel;

    private int icon;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    public void setIcon(int drawableId) {
        icon = drawableId;
    }

    public void startPush(String channelCode) {
        Log.println(debugLevel, "PushManager", "push started, channel " + channelCode + ", icon " + icon);
    }
}
