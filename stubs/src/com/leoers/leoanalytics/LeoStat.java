/*
 * Stand-in for the vendor analytics and update SDK (com.leoers.leoanalytics), which is not served
 * anywhere. It keeps the application context, describes the device, and checks for updates: off
 * the UI thread it asks the update server (update.leostat.example; its stand-in is
 * stubs/servers/com/velvilix/stubs/UpdateServer.java) for the newest release and hands the result
 * to the app's own com.velvilix.sdk.update.UpdateManager, which shows UpdateActivity.
 */
package com.leoers.leoanalytics;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.velvilix.sdk.update.Release;
import com.velvilix.sdk.update.UpdateManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class LeoStat {
    private static final String RELEASE_URL = "http://update.leostat.example/release/latest";

    private static Context context;

    private static volatile boolean updateAvailable;

    public static void init(Context context) {
        LeoStat.context = context.getApplicationContext();
    }

    /** The user's check: the update screen shows "checking" and then the result. */
    public static void checkUpdate() {
        UpdateManager.getInstance(context).onCheckStart();
        check(true);
    }

    /** The automatic check: only a forced release (type 3) opens the update screen. */
    public static void checkForceUpdate() {
        check(false);
    }

    /** True once a check found a release newer than the installed version. */
    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static String getEncodedDeviceInfo() {
        String info = Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + Build.VERSION.SDK_INT;
        return Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
    }

    private static void check(final boolean manual) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread("LeoStatUpdateCheck") {
            @Override
            public void run() {
                Release found = null;
                boolean failed = false;
                try {
                    Properties answer = new Properties();
                    InputStream in = new URL(RELEASE_URL).openStream();
                    try {
                        answer.load(in);
                    } finally {
                        in.close();
                    }
                    int versionCode = Integer.parseInt(answer.getProperty("version_code"));
                    int installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (versionCode > installed) {
                        updateAvailable = true;
                        found = new Release(versionCode, Integer.parseInt(answer.getProperty("type")),
                                answer.getProperty("notes"), answer.getProperty("apk_url"));
                    }
                } catch (Exception e) {
                    failed = true;
                }
                final Release release = found;
                final boolean checkFailed = failed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateManager.getInstance(context).onChecked(release, checkFailed, manual);
                    }
                });
            }
        }.start();
    }
}
