/*
 * Base screen that keeps the application's activity registry in step with its lifecycle. It
 * registers in onCreate and unregisters in onDestroy, each time after the superclass call.
 */
package com.velvilix.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.velvilix.videomaster.XPlayerApp;

/**
 * 界面的基类，创建时登记到应用，以便强制更新时全部关闭
 */
public class BaseActivity extends Activity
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
