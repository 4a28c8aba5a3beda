package com.velvilix.videomaster.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.EditText;

import com.velvilix.host.Host;
import com.velvilix.host.HostRunner;
import com.velvilix.stubs.FeedbackServer;
import com.velvilix.stubs.StubServer;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class FeedBackActivityTest {
    @Before
    public void setUp() throws Exception {
        // each test starts like a new process: no helper or submitter left from the one before
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(FeedbackSubmitter.class, "instance", null);
        Host.prepareDevice(null);
        StubServer.start(new File("stubs/data"));
    }

    private static int localRows() {
        Cursor cursor = DatabaseHelper.getInstance().query("feedback", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static boolean serverHas(String content) {
        for (Map<String, String> row : FeedbackServer.getRows()) {
            if (content.equals(row.get("content"))) {
                return true;
            }
        }
        return false;
    }

    /** Types both fields; true when Submit is enabled. */
    private static boolean type(FeedBackActivity activity, String email, String content) {
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
        return activity.findViewById(R.id.feedback_commit).isEnabled();
    }

    @Test
    public void submitReachesServerAndDialogClosesScreen() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(activity, " me@example.com ", " Great app ");
        activity.findViewById(R.id.feedback_commit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.waitFor(() -> serverHas("Great app"), 5000));
        Map<String, String> row = FeedbackServer.getRows().get(FeedbackServer.getRows().size() - 1);
        assertEquals("me@example.com", row.get("email"));
        assertEquals("https", row.get("scheme"));
        assertEquals(activity.getString(R.string.update_id), row.get("update_id"));
        assertTrue(row.get("device").length() > 0);
        Host.pass(500);
        assertEquals(0, localRows());

        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_bottom_btn).performClick();
        Host.pass(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitEnabledOnlyWhenBothTrimmedFieldsAreFilledAndDraftIsKept() {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity activity = controller.get();
        assertFalse(activity.findViewById(R.id.feedback_commit).isEnabled());
        assertFalse(type(activity, "  ", "text"));
        assertFalse(type(activity, "a@b.c", " "));
        assertTrue(type(activity, "a@b.c", "draft"));

        controller.pause().stop().destroy();
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals("a@b.c", ((EditText) again.findViewById(R.id.feedback_email)).getText().toString());
        assertEquals("draft", ((EditText) again.findViewById(R.id.feedback_content)).getText().toString());
        assertTrue(again.findViewById(R.id.feedback_commit).isEnabled());
    }

    @Test
    public void submissionWhileServerIsDownIsUploadedOnNextStart() throws Exception {
        StubServer.stop();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(activity, "a@b.c", "while down");
        activity.findViewById(R.id.feedback_commit).performClick();
        FeedbackSubmitter submitter = FeedbackSubmitter.getInstance(activity);
        // saved, three passes, then the uploader gives up and the row stays
        assertTrue(Host.waitFor(() -> localRows() == 1 && submitter.retryCount == 3, 10000));
        Host.pass(500);
        assertEquals(3, submitter.retryCount);

        // a new process: a fresh submitter, the server back up
        ReflectionHelpers.setStaticField(FeedbackSubmitter.class, "instance", null);
        StubServer.start(new File("stubs/data"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> serverHas("while down"), 5000));
        Host.pass(500);
        assertEquals(0, localRows());
    }

    @Test
    public void refusedRowStaysAndEndsThePass() {
        for (String content : new String[] {"no email", "after refused"}) {
            ContentValues row = new ContentValues();
            row.put("email", content.equals("no email") ? "" : "a@b.c");
            row.put("content", content);
            row.put("submit_date", "1");
            DatabaseHelper.getInstance().insert("feedback", "_id", row);
        }

        FeedbackSubmitter submitter = FeedbackSubmitter.getInstance(RuntimeEnvironment.getApplication());
        submitter.uploadPending();
        assertTrue(Host.waitFor(() -> submitter.retryCount == 3, 10000));
        assertEquals(2, localRows());
        assertFalse(serverHas("no email"));
        assertFalse(serverHas("after refused"));
    }
}
