/*
 * Runs a forced release end to end: setUp writes a version 3 release of type 3 into a temporary
 * folder, serves it, and opens the main and settings screens. forced() finds the update screen
 * those screens asked for and builds it. Each test presses Exit, either on the offer or during the
 * download, and expects the update screen, settings and main screen all to finish.
 */
package com.velvilix.sdk.update;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvilix.host.Host;
import com.velvilix.stubs.StubServer;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    private MainActivity main;

    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
        // Clears the manager's static instance so getInstance builds a new one for this test's
        // application instead of reusing an earlier test's.
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
        File release = new File(folder.getRoot(), "update/3");
        release.mkdirs();
        Files.write(new File(release, "release.properties").toPath(), "version_code=3\ntype=3\nnotes=Required fix.\n".getBytes());
        // The version 2 package file is served under the version 3 name; the tests only start and
        // end its download, so its contents are not checked.
        Files.copy(new File("stubs/data/update/2/videomaster-2.apk").toPath(), new File(release, "videomaster-3.apk").toPath());
        StubServer.stop();
        // Restarting points the server at the temporary folder, whose only release is the one
        // written above.
        StubServer.start(folder.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The main screen's resume checks; the forced release opens the update screen. */
    private UpdateActivity forced() {
        Intent[] update = new Intent[1];
        assertTrue(Host.waitFor(() -> {
            // Drains every queued start and keeps the last one aimed at UpdateActivity, so starts
            // from the main and settings screens can't hide it; the wait repeats the drain until
            // one turns up.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
                if (new ComponentName(app, UpdateActivity.class).equals(next.getComponent())) {
                    update[0] = next;
                }
            }
            return update[0] != null;
        }, 5000));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, update[0]).setup().get();
        // updateType 3 matches the type=3 written into release.properties.
        assertEquals(3, activity.updateType);
        return activity;
    }

    private void allClosed(UpdateActivity activity) {
        assertTrue(activity.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitOnTheForcedReleaseClosesTheApp() {
        UpdateActivity activity = forced();
        assertEquals("Required fix.", ((TextView) activity.findViewById(R.id.update_notes)).getText().toString());
        // The forced release hides the close button and labels cancel "Exit" instead.
        assertEquals(View.GONE, activity.findViewById(R.id.update_close).getVisibility());
        TextView exit = (TextView) activity.findViewById(R.id.update_cancel);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        allClosed(activity);
    }

    @Test
    public void exitDuringTheForcedDownloadClosesTheAppAndEndsIt() {
        UpdateActivity activity = forced();
        activity.findViewById(R.id.update_confirm).performClick();
        assertTrue(Host.waitFor(() -> activity.percent > 0, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.download_hide).getVisibility());
        TextView exit = (TextView) activity.findViewById(R.id.download_stop);
        assertEquals("Exit", exit.getText().toString());
        exit.performClick();
        allClosed(activity);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package file is named after the version code: update_3.apk for version_code=3.
        File apk = new File(StorageUtil.getRootDir(), "update_3.apk");
        assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification(1202) == null && !apk.exists(), 5000));
        // Once the file is gone, another half second with nothing started shows that no installer
        // follows the ended download.
        Host.pass(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
