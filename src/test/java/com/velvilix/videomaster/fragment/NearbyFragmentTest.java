package com.velvilix.videomaster.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.host.Host;
import com.velvilix.json.JsonAdapter;
import com.velvilix.json.JsonRequestListener;
import com.velvilix.json.JsonWrapper;
import com.velvilix.stubs.StubServer;
import com.velvilix.util.ImageLoader;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {
    private ActivityController<MainActivity> controller;

    private NearbyFragment fragment;

    @Before
    public void setUp() throws Exception {
        StubServer.start(new File("stubs/data"));
        Host.prepareDevice(null);
    }

    /** MainActivity with its Nearby page, once the page's first refresh has finished. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = (NearbyFragment) controller.get().getSupportFragmentManager().findFragmentByTag("NearbyFragment");
        assertTrue(Host.waitFor(() -> fragment.listView != null && !fragment.listView.getAdapter().isEmpty()
                || fragment.failHintLayout != null && fragment.failHintLayout.getVisibility() == View.VISIBLE, 10000));
    }

    private int count() {
        return fragment.listView.getAdapter().getCount() - 1;
    }

    private String title(int row) {
        return ((JsonWrapper) fragment.listView.getItemAtPosition(row + 1)).getString("title", null);
    }

    private String hint() {
        return ((TextView) fragment.getView().findViewById(R.id.hint_text)).getText().toString();
    }

    private void scrollToEnd() {
        fragment.listView.setSelection(fragment.listView.getCount() - 1);
        Host.pass(1000);
    }

    @Test
    public void listsAccountsRefreshesAndLoadsMoreAtTheEnd() {
        // a first load: no list cached, no portrait cached (the image loader keeps the first test's cache folder)
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "accounts.json").delete();
        new File(ImageLoader.getInstance().getCacheFilePath("http://api.service.example/videoplus/file/1001/portrait.png")).delete();
        start();
        assertEquals(10, count());
        View row = fragment.listView.getChildAt(1);
        assertEquals("River Studio", ((TextView) row.findViewById(R.id.account_id)).getText().toString());
        assertEquals("12 videos", ((TextView) row.findViewById(R.id.resource_count)).getText().toString());
        assertEquals("25 m away", ((TextView) row.findViewById(R.id.distance)).getText().toString());
        assertEquals("Less than 10 m away", ((TextView) fragment.listView.getChildAt(2).findViewById(R.id.distance)).getText().toString());
        assertEquals("10 account(s) loaded", hint());
        assertEquals(View.VISIBLE, fragment.finishHintLayout.getVisibility());
        // the portrait (32 px; the placeholder is 96) replaces the placeholder on its first load
        ImageView portrait = (ImageView) row.findViewById(R.id.protrait);
        assertTrue(Host.waitFor(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 32, 5000));
        assertTrue(Host.waitFor(() -> fragment.finishHintLayout.getVisibility() == View.GONE, 8000));

        // pulled down at the top, the list refreshes (and shows its hint again)
        long t = SystemClock.uptimeMillis();
        fragment.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        fragment.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        fragment.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(Host.waitFor(() -> fragment.finishHintLayout.getVisibility() == View.VISIBLE, 5000));
        assertEquals(10, count());

        scrollToEnd();
        assertEquals(12, count());
        assertEquals("Jonas", title(10));
        assertEquals("Karaoke Night", title(11));
    }

    @Test
    public void failureShowsTheHintAndTheRetryButton() throws Exception {
        StubServer.stop();
        start();
        assertEquals("failed to refresh account", hint());
        assertEquals(View.VISIBLE, fragment.failHintLayout.getVisibility());
        assertEquals(View.GONE, fragment.listView.getVisibility());
        StubServer.start(new File("stubs/data"));
        fragment.getView().findViewById(R.id.refresh_button).performClick();
        assertTrue(Host.waitFor(() -> count() == 10, 5000));
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        assertEquals(View.GONE, fragment.failHintLayout.getVisibility());
    }

    @Test
    public void lastResponseIsCachedAndShownFirst() {
        start();
        controller.pause().stop().destroy();
        StubServer.stop();
        start();
        assertEquals(10, count());
        assertEquals("River Studio", title(0));
        assertEquals("failed to refresh account", hint());
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        // a failed load-more keeps the page and is not retried until the end is reached again
        final int[] requests = new int[1];
        ((JsonAdapter) ((HeaderViewListAdapter) fragment.listView.getAdapter()).getWrappedAdapter())
                .setRequestListener(new JsonRequestListener() {
                    public void onRequestStart() {
                        requests[0]++;
                    }

                    public void onRequestFinished(int request, int response) {
                    }
                });
        scrollToEnd();
        assertEquals(10, count());
        assertEquals(1, requests[0]);
    }
}
