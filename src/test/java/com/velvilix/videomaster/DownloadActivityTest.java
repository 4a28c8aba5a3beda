/*
 * Runs the download screens against files that Served hosts, from task creation through
 * DownloadManager to what the list, hints, notifications, dialogs and media library show. Each
 * test starts from a fresh DownloadManager singleton and ends by stopping its service, so no task
 * or worker thread carries over. Task progress is read back through Served.row, which gives a
 * column of the file's task row or -1 once the row is gone. Host.pass and Host.waitFor give
 * background threads and the main looper time, and most assertions follow one of them.
 */
package com.velvilix.videomaster;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvilix.download.DownloadManager;
import com.velvilix.download.DownloadService;
import com.velvilix.download.Served;
import com.velvilix.host.Host;
import com.velvilix.service.MediaProvider;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.setting.DownloadSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(null);
        // Clearing the static instance makes getInstance build a new manager, so tasks and
        // listeners from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the download service and then lets 50 ms pass so its shutdown finishes before the
        // next test resets the singleton.
        DownloadManager.getInstance(app).stopService();
        Host.pass(50);
    }

    /**
     * Queues a download of the served file into the download directory under the same name,
     * asserts createTask accepted it, and gives the service 100 ms to pick it up.
     */
    private void create(File served) {
        assertTrue(DownloadManager.getInstance(app).createTask(Served.url(served),
                StorageUtil.getDownloadDir() + served.getName(), null));
        Host.pass(100);
    }

    private static void waitState(File served, int state) {
        // Polls the task's state column for up to 10 seconds; a task whose row never reaches the
        // state fails the assertion rather than hanging the test.
        assertTrue(Host.waitFor(() -> Served.row(served, "state") == state, 10000));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void nearbyDownloadButtonFetchesTheFileAndItsCompletionIsShown() throws Exception {
        File served = Served.file("clip.mp4", 300000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NearbyResourceActivity nearby = Robolectric.buildActivity(NearbyResourceActivity.class, new Intent()
                .putExtra("com.velvilix.videomaster.NearbyResourceActivity.Account", "{\"operation_no\":7}")).setup().get();
        ListView resources = nearby.findViewById(R.id.list);
        // The resource list fills asynchronously; row 1 is the one that must name clip.mp4, so at
        // least two children are needed before reading it.
        assertTrue(Host.waitFor(() -> resources.getChildCount() > 1, 5000));
        View row = resources.getChildAt(1);
        assertEquals("clip.mp4", text(row, R.id.resource_name));
        row.findViewById(R.id.download_btn).performClick();
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // After state 2 the finished file must exist under the .vp name with the served bytes, and
        // the main, nearby and download screens must all show the completion.
        waitState(served, 2);
        Host.pass(100);
        File done = new File(StorageUtil.getDownloadDir() + "clip.vp");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(done.toPath()));
        assertEquals("1", text(main, R.id.tv_option_hint));
        assertEquals("1", text(nearby, R.id.tv_option_hint));
        assertTrue(list.hintPopup.isShowing());
        assertEquals("Completed", text(list.listView.getChildAt(0), R.id.speed));
        // the library lists the download as new
        assertTrue(Host.waitFor(() -> {
            try (Cursor cursor = app.getContentResolver().query(MediaProvider.CONTENT_URI, new String[] {"high_light"},
                    "_path=?", new String[] {done.getPath()}, null)) {
                return cursor.moveToFirst() && cursor.getInt(0) == 1;
            }
        }, 5000));
    }

    @Test
    public void listPausesResumesAndDeletesTasksAndShowsSpeedAndSpace() throws Exception {
        // 8 << 20 is 8,388,608 bytes, large enough that the task is still running when the row is
        // tapped to pause it.
        File served = Served.file("long.mp4", 8 << 20);
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.emptyIconLayout.getVisibility());
        assertTrue(text(list, R.id.available_capacity).matches(".+ free of .+"));
        create(served);
        assertEquals(View.VISIBLE, list.listView.getVisibility());
        // While a task runs the title carries a speed in parentheses; after pausing it falls back
        // to plain Downloads.
        assertTrue(Host.waitFor(() -> text(list, R.id.title_text).matches("Downloads\\(.+/s\\)"), 5000));
        list.listView.getChildAt(0).performClick();
        waitState(served, 1);
        Host.pass(100);
        assertEquals("Paused", text(list.listView.getChildAt(0), R.id.speed));
        assertEquals("Downloads", text(list, R.id.title_text));
        list.listView.getChildAt(0).performClick();
        waitState(served, 0);
        // A long press enters edit mode, which reveals the row's delete button; deleting must drop
        // the task row, the .leodl partial file and edit mode, and bring back the empty view.
        list.listView.getChildAt(0).performLongClick();
        Host.pass(100);
        View delete = list.listView.getChildAt(0).findViewById(R.id.delete_task);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Host.pass(200);
        assertEquals(-1, Served.row(served, "_id"));
        assertFalse(new File(StorageUtil.getDownloadDir() + "long.vp.leodl").exists());
        assertEquals(View.VISIBLE, list.emptyIconLayout.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
        assertFalse(list.editMode);
    }

    @Test
    public void nearlyFullStorageIsToldOnTheList() {
        // With Robolectric's default 4096-byte blocks, 100 available blocks are 409,600 bytes,
        // shown as 400.0KB, and 1000 blocks are 4,096,000 bytes, shown as 3.9MB; that little space
        // also raises the storage toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals("400.0KB free of 3.9MB", text(list, R.id.available_capacity));
        assertEquals("Not enough storage space", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchToMobileDataPausesTasksAndYesRestartsThem() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Starts on Wi-Fi with MainActivity reported as the top task, so the network change is
        // handled as with the app's own screen on top.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        Robolectric.buildActivity(MainActivity.class).setup();
        File served = Served.file("trip.mp4", 8 << 20);
        create(served);
        waitState(served, 0);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Switching the active network to mobile and broadcasting the change must pause the
        // running task (state 1) and start a DialogActivity.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitState(served, 1);
        Intent prompt;
        // Drains the started-activity queue until the DialogActivity intent turns up, skipping
        // screens MainActivity started before it.
        while ((prompt = shadowOf(app).getNextStartedActivity()) != null
                && !prompt.getComponent().getClassName().equals(DialogActivity.class.getName())) {
        }
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        assertEquals("Switched to 2G/3G", text(dialog, R.id.dlg_title));
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertTrue(dialog.isFinishing());
        waitState(served, 0);
    }

    @Test
    public void parallelDownloadsSettingReachesTheService() throws Exception {
        File first = Served.file("first.mp4", 8 << 20);
        File second = Served.file("second.mp4", 8 << 20);
        create(first);
        create(second);
        waitState(second, 0);
        // Position 0 stores task_count 1; with one slot the later task must move to state 3 within
        // 200 ms while the first keeps running.
        DownloadSettingActivity setting = Robolectric.buildActivity(DownloadSettingActivity.class).setup().get();
        ((Spinner) setting.findViewById(R.id.task_count_select)).setSelection(0);
        Host.pass(200);
        assertEquals(3, Served.row(second, "state"));
        assertEquals(0, Served.row(first, "state"));
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("task_count", 0));
        // SettingActivity's own spinner at position 1 must let the second task run again.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.task_count_select)).setSelection(1);
        waitState(second, 0);
    }

    /**
     * Sends a full Back press, down then up, to any Window.Callback, so the same helper works for
     * an Activity and for a Dialog.
     */
    private static void back(Window.Callback target) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pausedTasksNoticeInTheBackgroundOpensTheLatestPause() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // A top task from another package makes the app look backgrounded, which routes the
        // NETWORK_CHANGE broadcasts to a notification instead of a dialog.
        top.topActivity = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        for (long id = 1; id <= 2; id++) {
            app.sendBroadcast(new Intent("com.velvilix.download.receiver.NETWORK_CHANGE").putExtra("_id", new long[] {id}));
            Host.pass(50);
        }
        // Both broadcasts post notification 0; its content intent must carry only the id from the
        // second one, [2].
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertArrayEquals(new long[] {2}, shadowOf(notice.contentIntent).getSavedIntent().getLongArrayExtra("_id"));
    }

    @Test
    public void backWithRunningDownloadsAsksAndQuitStopsTheService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File served = Served.file("exit.mp4", 8 << 20);
        create(served);
        waitState(served, 0);
        // With a task running, Back must ask through exitDialog instead of finishing.
        back(main);
        assertTrue(main.exitDialog.isShowing());
        // Back closes the question; Back again asks again rather than quitting
        back(main.exitDialog);
        back(main);
        assertTrue(main.exitDialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(Host.service(DownloadService.class) != null);
        // The right button must finish MainActivity and stop DownloadService, while the .leodl
        // partial file stays on disk.
        main.exitDialog.findViewById(R.id.dlg_right_btn).performClick();
        Host.pass(100);
        assertTrue(main.isFinishing());
        assertNull(Host.service(DownloadService.class));
        assertTrue(new File(StorageUtil.getDownloadDir() + "exit.vp.leodl").exists());
    }
}
