/*
 * Serves only version 1 and checks that nothing is offered. The main screen's start-up check opens
 * no update screen and posts no notification 1202. The settings Update row opens the update
 * screen, which finishes by itself with nothing else started, and the new-update hint stays hidden
 * before and after.
 */
package com.velvilix.sdk.update;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velvilix.host.Host;
import com.velvilix.stubs.StubServer;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyTheInstalledVersionOffersNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
        File release = new File(folder.getRoot(), "update/1");
        release.mkdirs();
        // Copies version 1's release files unchanged, so version 1 is the server's only release.
        for (String name : new String[] {"release.properties", "videomaster-1.apk"}) {
            Files.copy(new File("stubs/data/update/1", name).toPath(), new File(release, name).toPath());
        }
        StubServer.stop();
        StubServer.start(folder.getRoot());
        ComponentName update = new ComponentName(app, UpdateActivity.class);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the start-up check time to answer before the starts are drained; any start for
        // UpdateActivity fails the loop below.
        Host.pass(1500);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
            assertNotEquals(update, next.getComponent());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1202));

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(View.GONE, settings.get().findViewById(R.id.new_update_hint).getVisibility());
        settings.get().findViewById(R.id.update).performClick();
        Intent checking = shadowOf(app).getNextStartedActivity();
        assertEquals(update, checking.getComponent());
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, checking).setup().get();
        // The screen opened for the check must finish on its own once the check comes back with
        // nothing newer.
        assertTrue(Host.waitFor(activity::isFinishing, 5000));
        Host.pass(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The pause and resume give settings a fresh resume after the check; the hint must still
        // be hidden then.
        settings.pause().resume();
        assertEquals(View.GONE, settings.get().findViewById(R.id.new_update_hint).getVisibility());
    }
}
