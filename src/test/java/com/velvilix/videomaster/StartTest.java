/*
 * Checks app start-up: what the application sets up before any screen, the splash WelcomeActivity
 * that MainActivity starts once per process, and that a destroyed splash screen can be
 * garbage-collected.
 */
package com.velvilix.videomaster;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.velvilix.host.Host;
import com.velvilix.service.MediaScanService;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.fragment.LocalVideoFragment2;
import com.velvilix.videomaster.fragment.PlaceholderThumbnail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
    }

    @Test
    public void launcherOpensMainScreenAfterSplash() {
        // After start-up the download directory exists and a default thumbnail bitmap is ready.
        assertTrue(app instanceof XPlayerApp);
        assertTrue(new File(StorageUtil.getDownloadDir()).isDirectory());
        assertNotNull(PlaceholderThumbnail.getDefaultBitmap());
        // The first started service must be MediaScanService, started before any activity was
        // built.
        Intent scan = shadowOf(app).peekNextStartedService();
        assertEquals(MediaScanService.class.getName(), scan.getComponent().getClassName());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
        // The splash must still be up after 1 second and finish within the following 2 seconds.
        Host.pass(1000);
        assertTrue(!welcome.isFinishing());
        assertTrue(Host.waitFor(welcome::isFinishing, 2000));

        // Another 200 ms lets MainActivity settle before its fragment and title buttons are
        // checked.
        Host.pass(200);
        MainActivity activity = main.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocalVideoFragment2);
        assertNotNull(activity.findViewById(R.id.menu));
        assertNotNull(activity.findViewById(R.id.back));
        assertNotNull(activity.findViewById(R.id.download_entry));
        assertNotNull(activity.findViewById(R.id.tv_option_hint));
    }

    @Test
    public void aClosedScreenIsNotKeptByTheApp() {
        // Back is sent before the full teardown so the splash closes the way a user would close
        // it.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WeakReference<WelcomeActivity> closed = new WeakReference<>(splash.get());
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.pause().stop().destroy();
        // Dropping the controller leaves the weak reference as the test's only link to the
        // activity.
        splash = null;
        // Up to 20 rounds of garbage collection with 50 ms of looper time between them; a
        // reference still alive after that means something in the app holds the screen.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Host.pass(50);
        }
        assertNull(closed.get());
    }

    @Test
    public void splashShowsOncePerProcessAndBackClosesIt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
        // One key-down Back finishes the splash.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());

        // A second MainActivity in the same process must start no splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
