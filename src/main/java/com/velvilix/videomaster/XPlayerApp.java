/*
 * Application class that sets up process-wide services in onCreate and keeps static registries of
 * live activities and string tags. The static lists are created in onCreate, so the static helpers
 * work only after the application is created, which Android does before any activity starts.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.leo.push.PushManager;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.util.ExecutorProvider;
import com.velvilix.util.ImageLoader;
import com.velvilix.util.LLog;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.fragment.PlaceholderThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XPlayerApp extends Application {
    private static XPlayerApp	instance;

    /**
     * Keeps insertion order and allows duplicates. removeTag removes only the first equal entry.
     */
    private static List			activeTags;

    private static List			activities;

    public static XPlayerApp getInstance() {
        return instance;
    }

    public static void registerActivity(Activity activity) {
        activities.add(activity);
    }

    public static void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void addTag(String tag) {
        activeTags.add(tag);
    }

    public static void removeTag(String tag) {
        activeTags.remove(tag);
    }

    /**
     * Finishes every registered activity, then clears the list so a later call does not finish
     * them again.
     */
    public static void finishAllActivities() {
        for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
            Activity activity = (Activity) iterator.next();
            activity.finish();
        }
        activities.clear();
    }

    public static List getActiveTags() {
        return activeTags;
    }

    @Override
    public void onCreate() {
        activeTags = new ArrayList();
        activities = new ArrayList();
        StorageUtil.init(this);
        // instance is assigned after StorageUtil.init, so getInstance returns null to any code
        // that runs before this line.
        instance = this;
        PushManager.getInstance(this).setDebugLevel(6);
        int iconId = this.getResources().getIdentifier("ic_launcher", "drawable",
                getPackageName());
        PushManager.getInstance(this).setIcon(iconId);
        PushManager.getInstance(this)
                .startPush(getString(R.string.channel_code));

        // The log config path is used only when external storage is available; otherwise LLog.init
        // receives an empty string.
        LLog.init(StorageUtil.isExternalStorageAvailable() && "leo/xplayer_log.ini" != null
                && !"leo/xplayer_log.ini".equals("") ? Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "leo/xplayer_log.ini" : "");
        Analytics.init(this);

        ExecutorProvider.init();

        ImageLoader.init(this);

        // A scan request with an empty path is sent on every process start.
        MediaScanRequests.requestScan(this, "");

        // The default picture is decoded once here and handed to PlaceholderThumbnail as the
        // shared default thumbnail.
        int defaultIconRes = R.drawable.video_default_pic;
        Bitmap icon = BitmapFactory.decodeResource(XPlayerApp.this.getResources(),
                defaultIconRes);
        PlaceholderThumbnail.setDefaultBitmap(icon);
    }

    public static String	lastPath;

    public static void reset() {

    }

    @Override
    public void onTerminate() {
    }

}
