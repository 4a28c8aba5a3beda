/*
 * Checks the settings screen opened from MainActivity: its rows start the feedback, about and
 * update screens, the update dot follows LeoStat, and the parallel-download spinner stores
 * task_count and tells the download service. Started activities and services are read from the
 * application's queues, which the helpers drain so only the newest entry matters.
 */
package com.velvilix.videomaster;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.host.Host;
import com.velvilix.sdk.update.UpdateActivity;
import com.velvilix.stubs.StubServer;
import com.velvilix.videomaster.setting.AboutActivity;
import com.velvilix.videomaster.setting.FeedBackActivity;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
    }

    /**
     * Empties the started-activity queue and returns the class name of the last intent, or null
     * when nothing was started; the first call in a test clears whatever MainActivity started on
     * launch.
     */
    private String nextActivity() {
        Intent intent;
        String last = null;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            last = intent.getComponent().getClassName();
        }
        return last;
    }

    @Test
    public void opensFromMainScreenAndRowsAct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextActivity();
        main.findViewById(R.id.download_entry).performClick();
        assertEquals(SettingActivity.class.getName(), nextActivity());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both this screen and AboutActivity show the version as V1.0.
        assertEquals("V1.0", ((TextView) setting.findViewById(R.id.version_name)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.share_setting).getVisibility());
        setting.findViewById(R.id.feed_back).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextActivity());
        setting.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), nextActivity());
        setting.findViewById(R.id.update).performClick();
        assertEquals(UpdateActivity.class.getName(), nextActivity());
        setting.findViewById(R.id.title_back).performClick();
        assertTrue(setting.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void redDotOnlyWhenAnUpdateIsAvailable() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        View dot = controller.get().findViewById(R.id.new_update_hint);
        assertEquals(View.GONE, dot.getVisibility());

        // The stub server serves stubs/data so checkForceUpdate finds an update; the pause and
        // resume then make the screen read isUpdateAvailable again.
        StubServer.start(new File("stubs/data"));
        LeoStat.checkForceUpdate();
        assertTrue(Host.waitFor(LeoStat::isUpdateAvailable, 5000));
        controller.pause().resume();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void spinnerSetsParallelDownloads() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Spinner spinner = (Spinner) setting.findViewById(R.id.task_count_select);
        assertEquals(3, spinner.getCount());
        // Three choices with position 1 preselected; position 2 must store task_count 3.
        assertEquals(1, spinner.getSelectedItemPosition());

        spinner.setSelection(2);
        // The selection listener runs from the main looper, so it is idled before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("task_count", 0));
        Intent intent;
        int sent = 0;
        // Drains every started service and keeps the count from the last SET_MAX_TASK intent; if
        // none was sent, sent stays 0 and the assert fails.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if ("com.velvilix.download.SET_MAX_TASK".equals(intent.getAction())) {
                sent = intent.getIntExtra("max_downloading_task_count", 0);
            }
        }
        assertEquals(3, sent);

    }
}
