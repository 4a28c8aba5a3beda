/*
 * Fragment-capable variant of the same lifecycle bookkeeping. It registers with the application
 * after super.onCreate and unregisters after super.onDestroy, so each live screen is listed
 * exactly once.
 */
package com.velvilix.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velvilix.videomaster.XPlayerApp;

/**
 * 带Fragment的界面的基类，创建时登记到应用，以便强制更新时全部关闭
 */
public class BaseFragmentActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        XPlayerApp.registerActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        XPlayerApp.unregisterActivity(this);
    }
}
