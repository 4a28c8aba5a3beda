/*
 * Robolectric tests for the dialog kit, each run on a freshly built Activity. Each test sets texts
 * and listeners on one dialog, shows it and clicks its buttons or rows by view id. It then checks
 * the shown text, what the listener appended to `reported`, and whether the dialog is still
 * showing. JUnit builds a new instance per test, so `reported` starts empty in each one.
 */
package com.velvilix.videomaster.dialog;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videomaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogKitTest {
    private Activity activity;

    /**
     * Listeners append one string per call, so the list's toString shows both the order and the
     * values of the callbacks.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void twoButtonDialogReportsBothButtonsAndDismissesByDefault() {
        TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setTitleText(null);
        dialog.setContentText("Delete?");
        dialog.setLeftButtonText("Keep");
        dialog.show();
        // A null title falls back to "Tips" in this dialog, while InputDialog shows an empty title
        // for the same call.
        assertEquals("Tips", text(dialog, R.id.dlg_title));
        assertEquals("Delete?", text(dialog, R.id.dlg_content));
        assertEquals("Keep", text(dialog, R.id.dlg_left_btn));
        // With no right listener set yet, a button click only dismisses the dialog.
        dialog.findViewById(R.id.dlg_left_btn).performClick();
        assertFalse(dialog.isShowing());

        // With a listener set, the right button reports which = 0 and leaves the dialog open, so
        // closing it becomes the listener's job.
        dialog.setRightButtonListener((d, which) -> reported.add("right " + which));
        dialog.show();
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertEquals("[right 0]", reported.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void inputDialogReportsLeftZeroRightOneThenCloses() {
        InputDialog dialog = new InputDialog(activity);
        dialog.setTitleText(null);
        // The lambda reads the field when called, so both callbacks see "name", typed after show.
        dialog.setInputListener(which -> reported.add(which + ":" + dialog.getInputField().getText()));
        dialog.show();
        assertEquals("", text(dialog, R.id.dlg_title));
        dialog.getInputField().setText("name");
        dialog.findViewById(R.id.dlg_left_btn).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[0:name, 1:name]", reported.toString());
    }

    @Test
    public void listDialogReportsTheTappedRowThenCloses() {
        ListDialog dialog = new ListDialog(activity, new String[] {"Play", "Remove"});
        dialog.setItemClickListener(position -> reported.add("row " + position));
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.listView1);
        // Robolectric does not lay out the list by itself, so getChildAt would find no rows
        // without populating first.
        shadowOf(list).populateItems();
        assertEquals("Remove", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("[row 1]", reported.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonDialogDismissesOrReportsToItsListener() {
        OneButtonDialog one = new OneButtonDialog(activity);
        one.setBottomButtonText("Close");
        one.show();
        assertEquals("Close", text(one, R.id.dlg_bottom_btn));
        one.findViewById(R.id.dlg_bottom_btn).performClick();
        assertFalse(one.isShowing());
        // Like the two-button dialog, the listener receives which = 0 for the single button.
        one.setButtonListener((d, which) -> reported.add("one " + which));
        one.show();
        one.findViewById(R.id.dlg_bottom_btn).performClick();
        assertEquals("[one 0]", reported.toString());
    }
}
