package com.velvilix.videomaster.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvilix.host.Host;
import com.velvilix.service.MediaScanService;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.VodPlayActivity;
import com.velvilix.videomaster.vod.VodPlayerParams;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the local screens share: the app booted on a storage of videos, and a user's gestures. */
abstract class LocalScreens {
    File storage;

    ActivityController<MainActivity> controller;

    /** Boots with 1002/ (2 videos) and 1002/sub/a.mp4, or nothing, on storage, once the start-up scan is done. */
    void start(boolean videos) throws Exception {
        storage = Host.prepareDevice(videos ? new File("stubs/data/content/1002") : null);
        if (videos) {
            copy("1002/sub/a.mp4");
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> list().getCount() == (videos ? 5 : 2) && !Thread.getAllStackTraces().keySet()
                .stream().anyMatch(t -> t.getName().equals("MediaScanThread")), 10000));
    }

    /** The service's timer and watchers would outlive the test and scan into the next one. */
    @After
    public void tearDown() {
        controller.get().stopService(new Intent(controller.get(), MediaScanService.class));
        Host.runServices();
    }

    /** A view of the local page (the nearby page has views of the same ids). */
    View local(int id) {
        return controller.get().findViewById(R.id.fragment_container).findViewById(id);
    }

    ListView list() {
        return ((PullToRefreshListView) local(R.id.list)).getRefreshableView();
    }

    /** Puts a copy of cat-naps.mp4 (3.5 KB, 5 s) on storage. */
    void copy(String to) throws Exception {
        new File(storage, to).getParentFile().mkdirs();
        Files.copy(new File("stubs/data/content/1002/cat-naps.mp4").toPath(), new File(storage, to).toPath());
    }

    /** A finger drags the list down from its top and lets go; true while it refreshes. */
    boolean pull() {
        PullToRefreshListView list = (PullToRefreshListView) local(R.id.list);
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
        return list.isRefreshing();
    }

    boolean refreshing() {
        return ((PullToRefreshListView) local(R.id.list)).isRefreshing();
    }

    /** Long-press on the row, "Remove", "Yes". */
    void remove(View row) {
        list().getOnItemLongClickListener().onItemLongClick(list(), row, list().getPositionForView(row), 0);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals("Remove", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn).performClick();
    }

    /** Taps the row; returns what the player was started with. */
    VodPlayerParams play(View row) {
        list().performItemClick(row, list().getPositionForView(row), 0);
        Intent intent;
        do {
            intent = shadowOf(controller.get()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(VodPlayActivity.class.getName()));
        return (VodPlayerParams) intent.getSerializableExtra("intent_key_vod_player_params");
    }
}
