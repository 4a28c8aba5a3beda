/*
 * Walks the gate in front of the Nearby tab of MainActivity: a user agreement screen for request
 * 1204, then a file-share choice for request 1205, and only then page 1 of the pager. Screens are
 * started for a result but run by hand: opened checks the class and request code of the next
 * started intent and builds that screen, and returned passes its result code back to MainActivity.
 * Each step gives the main looper 300 ms, and the tests check which page and tab end up selected
 * and which screens are asked again.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.host.Host;
import com.velvilix.service.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyGateTest {
    private MainActivity main;

    private MainActivity start(String videos) throws Exception {
        // A video directory, when given, is loaded into the device so the media provider fills;
        // null leaves the library empty and skips the wait.
        Host.prepareDevice(videos == null ? null : new File(videos));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (videos != null) {
            assertTrue(Host.waitFor(() -> count() > 0, 10000));
        }
        // After 300 ms the loop below empties every pending started-for-result intent, so the
        // first call of opened sees only what the gate starts.
        Host.pass(300);
        // the splash screen of the first start
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return main;
    }

    private int count() {
        android.database.Cursor cursor = main.getContentResolver().query(MediaProvider.CONTENT_URI, null, null, null, null);
        // A null cursor counts as zero rows, so the wait in start keeps polling instead of
        // failing.
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    private int page() {
        // Page 0 follows the Local tab and page 1 follows Nearby once the gate is passed.
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The screen the main screen started for requestCode, run until it is shown. */
    private Activity opened(Class<? extends Activity> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        Activity activity = Robolectric.buildActivity(type, next.intent).setup().get();
        Host.pass(300);
        return activity;
    }

    /** The screen finished: its result goes back to the main screen. */
    private void returned(Activity activity, int requestCode) {
        assertTrue(activity.isFinishing());
        shadowOf(main).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), null);
        Host.pass(300);
    }

    private void back(Activity activity) {
        // Only ACTION_DOWN is dispatched; returned then asserts the screen is finishing, so each
        // screen must act on key-down alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void nearbyTabAsksAgreementAndFileShareThenOpensDirectly() throws Exception {
        start("stubs/data/content/1002");
        main.findViewById(R.id.tab_nearby).performClick();
        // The tab click alone must not switch pages; the agreement screen opens first.
        assertEquals(0, page());
        Activity agreement = opened(UserAgreementActivity.class, 1204);
        assertEquals("file:///android_asset/policy.en.html",
                shadowOf((WebView) agreement.findViewById(R.id.content)).getLastLoadedUrl());
        agreement.findViewById(R.id.accept).performClick();
        returned(agreement, 1204);
        assertEquals(0, page());

        FileShareActivity share = (FileShareActivity) opened(FileShareActivity.class, 1205);
        View goon = share.findViewById(R.id.goon);
        ListView list = (ListView) share.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // the first row comes ticked; Continue is enabled only while a row is ticked
        assertTrue(goon.isEnabled());
        list.getChildAt(0).findViewById(R.id.list_item_local_list_check_opt_btn).performClick();
        assertFalse(goon.isEnabled());
        list.getChildAt(1).findViewById(R.id.list_item_local_list_check_opt_btn).performClick();
        assertTrue(goon.isEnabled());
        goon.performClick();
        returned(share, 1205);
        // Continuing with a row ticked switches to page 1 with the Nearby tab selected.
        assertEquals(1, page());
        assertTrue(main.findViewById(R.id.tab_nearby).isSelected());

        main.findViewById(R.id.tab_local).performClick();
        assertEquals(0, page());
        main.findViewById(R.id.tab_nearby).performClick();
        assertEquals(1, page());
        // Once both screens were passed, switching back to Nearby goes straight to page 1 and
        // starts nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void backFromAgreementOrFileShareSelectsTheLocalTab() throws Exception {
        start("stubs/data/content/1002");
        main.findViewById(R.id.tab_nearby).performClick();
        Activity agreement = opened(UserAgreementActivity.class, 1204);
        // Backing out of the agreement must finish it and leave the Local tab selected on page 0.
        back(agreement);
        returned(agreement, 1204);
        assertEquals(0, page());
        assertTrue(main.findViewById(R.id.tab_local).isSelected());
        assertFalse(main.findViewById(R.id.tab_nearby).isSelected());

        main.findViewById(R.id.tab_nearby).performClick();
        agreement = opened(UserAgreementActivity.class, 1204);
        agreement.findViewById(R.id.accept).performClick();
        returned(agreement, 1204);
        Activity share = opened(FileShareActivity.class, 1205);
        share.findViewById(R.id.title_back).performClick();
        returned(share, 1205);
        assertEquals(0, page());
        assertTrue(main.findViewById(R.id.tab_local).isSelected());
        // Leaving the share screen by its title back button keeps the file_share preference false,
        // so it is asked again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("file_share", false));

        // accepted once: next time only the file-share choice is asked
        main.findViewById(R.id.tab_nearby).performClick();
        share = opened(FileShareActivity.class, 1205);
        back(share);
        returned(share, 1205);
        assertEquals(0, page());
    }

    @Test
    public void nearbyLinkOfTheEmptyListGoesThroughTheGate() throws Exception {
        start(null);
        TextView hint = (TextView) main.findViewById(R.id.goto_nearby_hint);
        Spanned text = (Spanned) hint.getText();
        // Clicks the first ClickableSpan of the empty-list hint, the link that must start the same
        // gate.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(hint);
        Activity agreement = opened(UserAgreementActivity.class, 1204);
        agreement.findViewById(R.id.accept).performClick();
        returned(agreement, 1204);
        // nothing to share: the file-share screen closes at once as if continued
        Activity share = opened(FileShareActivity.class, 1205);
        returned(share, 1205);
        assertEquals(1, page());
    }

    @Test
    public void policyPageFollowsTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale picks the policy asset: zh-CN here, en in the first test. The finally
        // block restores the locale so later tests in the same JVM see the original default.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                    new Intent(Intent.ACTION_VIEW)).setup().get();
            assertEquals("file:///android_asset/policy.zh-CN.html",
                    shadowOf((WebView) agreement.findViewById(R.id.content)).getLastLoadedUrl());
            // Opening both assets proves each policy page exists, not only that its URL was built.
            agreement.getAssets().open("policy.zh-CN.html").close();
            agreement.getAssets().open("policy.en.html").close();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
