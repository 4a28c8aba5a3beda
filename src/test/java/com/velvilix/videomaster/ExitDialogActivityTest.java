/*
 * Checks how MainActivity reacts to each answer of ExitDialogActivity: answer starts the dialog
 * for result 1203, builds it from the very intent MainActivity sent, taps one button, and feeds
 * the dialog's result code back to MainActivity, whose finishing state then shows the outcome.
 */
package com.velvilix.videomaster;

import android.content.Intent;

import com.velvilix.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(null);
    }

    /** Opens the exit dialog for result 1203 over MainActivity, taps a button, hands the result back. */
    private static MainActivity answer(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startActivityForResult(new Intent(main, ExitDialogActivity.class), 1203);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ExitDialogActivity dialog = Robolectric.buildActivity(ExitDialogActivity.class, started.intent).setup().get();
        dialog.findViewById(buttonId).performClick();
        assertTrue(dialog.isFinishing());
        // receiveResult matches the result to the stored request by its intent, so MainActivity's
        // onActivityResult sees request 1203 with the code the tapped button set.
        shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), null);
        return main;
    }

    @Test
    public void yesReturnsZeroAndMainActivityFinishes() {
        assertTrue(answer(R.id.dlg_right_btn).isFinishing());
    }

    @Test
    public void noReturnsOneAndMainActivityStays() {
        assertFalse(answer(R.id.dlg_left_btn).isFinishing());
    }
}
