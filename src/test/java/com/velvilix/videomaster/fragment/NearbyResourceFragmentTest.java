package com.velvilix.videomaster.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velvilix.download.DownloadProvider;
import com.velvilix.host.Host;
import com.velvilix.json.JsonWrapper;
import com.velvilix.stubs.StubServer;
import com.velvilix.videomaster.DownloadActivity;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.NearbyResourceActivity;
import com.velvilix.videomaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyResourceFragmentTest {
    private ActivityController<NearbyResourceActivity> controller;

    private NearbyResourceFragment fragment;

    /** The main screen's first account (River Studio, 12 videos) tapped: its resources, first page loaded. */
    @Before
    public void setUp() throws Exception {
        StubServer.start(new File("stubs/data"));
        Host.prepareDevice(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NearbyFragment accounts = (NearbyFragment) main.getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        assertTrue(Host.waitFor(() -> accounts.listView.getCount() > 1, 10000));
        accounts.listView.performItemClick(null, 1, accounts.listView.getItemIdAtPosition(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(NearbyResourceActivity.class, intent).setup();
        fragment = (NearbyResourceFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(Host.waitFor(() -> fragment.listView.getCount() > 1, 10000));
    }

    private View row(int row) {
        return fragment.listView.getChildAt(row + 1 - fragment.listView.getFirstVisiblePosition());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anAccountShowsItsResourcesPaged() {
        assertEquals(11, fragment.listView.getCount());
        assertEquals("bike-ride.mp4", text(row(0), R.id.resource_name));
        assertEquals("4KB", text(row(0), R.id.resource_size));
        assertEquals("Nearby", text(fragment.getView(), R.id.title_text));
        fragment.listView.setSelection(fragment.listView.getCount() - 1);
        assertTrue(Host.waitFor(() -> fragment.listView.getCount() == 13, 5000));
        assertEquals("snow-day.mp4", ((JsonWrapper) fragment.listView.getItemAtPosition(12)).getString("description", null));
    }

    private int tasks(String url) {
        Cursor cursor = controller.get().getContentResolver().query(DownloadProvider.CONTENT_URI, null, "url=?",
                new String[] {url}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void downloadAddsTheTaskOnce() {
        View button = row(0).findViewById(R.id.download_btn);
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        String url = ((JsonWrapper) fragment.listView.getItemAtPosition(1)).getString("download_url", null);
        assertTrue(Host.waitFor(() -> tasks(url) == 1, 5000));

        // leaving and coming back forgets the added rows; the same file again is refused
        controller.pause().resume();
        Host.pass(200);
        button = row(0).findViewById(R.id.download_btn);
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(button.isEnabled());
        assertEquals("Could not add to downloads", ShadowToast.getTextOfLatestToast());
    }

    private void status(int state, int taskCount) {
        controller.get().sendBroadcast(new Intent("com.velvilix.download.receiver.TASK_STATUS_CHANGE")
                .putExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE", state).putExtra("task_count", taskCount));
        Host.pass(50);
    }

    @Test
    public void titleBarOpensDownloadsGoesBackAndKeepsTheBadge() {
        TextView badge = (TextView) fragment.getView().findViewById(R.id.tv_option_hint);
        status(3, 5);
        assertEquals("5", badge.getText().toString());
        status(0, 150);
        assertEquals("99+", badge.getText().toString());
        status(1, 7);
        assertEquals("99+", badge.getText().toString());
        status(4, 0);
        assertEquals(View.GONE, badge.getVisibility());

        fragment.getView().findViewById(R.id.tv_option_image).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        fragment.getView().findViewById(R.id.title_back).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
