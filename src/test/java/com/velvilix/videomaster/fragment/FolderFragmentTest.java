/*
 * Tests the local videos page, where the menu icon switches between the all-videos list
 * (LocalVideoFragment2) and the folder list (FolderFragment), and tapping a folder opens its own
 * video list. LocalScreens supplies start, copy, pull and remove, and Host is used to wait for
 * background scans. The list's first and last children are not rows of data: start(true) waits for
 * 5 children for 3 videos. So folders() reads children 1 to count-2, and openFolder adds 1 to the
 * index. Expected strings have the form "name count[ new]|".
 */
package com.velvilix.videomaster.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.velvilix.host.Host;
import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.vod.VodPlayerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest extends LocalScreens {
    @Test
    public void menuSwitchesViewsAndTheChoiceIsRestoredOnNextStart() throws Exception {
        start(true);
        assertTrue(shown() instanceof LocalVideoFragment2);
        tap(R.id.menu);
        assertTrue(shown() instanceof FolderFragment);
        // Tearing the activity down and building a new one checks that the folder view is stored,
        // not just held in memory.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.pass(300);
        assertTrue(shown() instanceof FolderFragment);
        tap(R.id.menu);
        assertTrue(shown() instanceof LocalVideoFragment2);
    }

    @Test
    public void foldersShowCountsNewOrGrownOnesFirstAndMarked() throws Exception {
        start(true);
        tap(R.id.menu);
        // After the first scan, no folder has the "new" marker.
        assertEquals("1002 2 videos|sub 1 videos|", folders());
        tap(R.id.menu);
        copy("1002/sub/b.mp4");
        copy("1002/newdir/c.mp4");
        // 7 children means 5 videos plus the two extra rows, so both copies have been scanned.
        assertTrue(Host.waitFor(() -> list().getCount() == 7, 10000));
        tap(R.id.menu);
        String folders = folders();
        // sub grew and newdir appeared, so both move above 1002 with the marker; their order
        // between each other is not fixed, so either is accepted.
        assertTrue(folders, folders.equals("sub 2 videos new|newdir 1 videos new|1002 2 videos|")
                || folders.equals("newdir 1 videos new|sub 2 videos new|1002 2 videos|"));
    }

    @Test
    public void anEmptyListFillsAfterTheRefreshButtonsScanAndPullToRefreshRescans() throws Exception {
        start(false);
        tap(R.id.menu);
        assertTrue(local(R.id.no_video_layout).isShown());
        copy("later/d.mp4");
        local(R.id.refresh_button).performClick();
        // The loading view must show at once, and hide only when the scan that finds later/d.mp4
        // ends.
        assertTrue(local(R.id.video_loading).isShown());
        assertTrue(Host.waitFor(() -> !local(R.id.video_loading).isShown(), 10000));
        assertEquals("later 1 videos new|", folders());
        copy("later2/e.mp4");
        assertTrue(pull());
        assertTrue(Host.waitFor(() -> !refreshing(), 10000));
        assertTrue(folders(), folders().contains("later2 1 videos new|"));
    }

    @Test
    public void aTappedFolderListsItsVideosToPlayAndRemove() throws Exception {
        start(true);
        tap(R.id.menu);
        openFolder(0);
        assertTrue(shown() instanceof LocalVideoFragment);
        // 5 children means three videos. Playing one hands the player all three as episodes.
        assertEquals(5, list().getCount());
        VodPlayerParams params = play(list().getChildAt(2));
        assertEquals(3, params.getEpisodeCount());
        remove(list().getChildAt(2));
        assertTrue(Host.waitFor(() -> list().getCount() == 4, 5000));
        // Removing the video also deletes its file from storage.
        assertFalse(new File(params.getCurrentEpisode().mUrl).exists());
    }

    @Test
    public void aFolderWithAnUnderscoreListsOnlyItsOwnVideos() throws Exception {
        start(true);
        copy("1002/s_b/x.mp4");
        assertTrue(Host.waitFor(() -> list().getCount() == 6, 10000));
        tap(R.id.menu);
        String folders = folders();
        assertTrue(folders, folders.contains("s_b 1 videos"));
        // Counting the '|' before "s_b " gives its row index: for "sub 1 videos|s_b 1 videos|…"
        // the prefix holds one '|', so index 1.
        openFolder(folders.substring(0, folders.indexOf("s_b ")).replaceAll("[^|]", "").length());
        // "s_b/" matched "sub/" too while '_' was a LIKE wildcard
        assertEquals(3, list().getCount());
    }

    @Test
    public void backIconAndBackKeyReturnToTheFolderList() throws Exception {
        start(true);
        tap(R.id.menu);
        openFolder(1);
        tap(R.id.back);
        assertTrue(shown() instanceof FolderFragment);
        // Back on the folder list, the back icon is inert and the menu toggle is shown again.
        assertFalse(controller.get().findViewById(R.id.back).isClickable());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.menu).getVisibility());
        openFolder(1);
        // The hardware back key must close the folder just as the icon does.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.pass(300);
        assertTrue(shown() instanceof FolderFragment);
        // the menu toggle leaves the back icon clickable: the closed folder's listener must be gone
        tap(R.id.menu);
        tap(R.id.menu);
        tap(R.id.back);
        assertTrue(shown() instanceof FolderFragment);
    }

    @Test
    public void closedListsStopFollowingTheLibrary() throws Exception {
        start(true);
        // Captured before leaving, so its cursor can be checked after this list has been replaced.
        CursorAdapter all = adapter();
        tap(R.id.menu);
        openFolder(0);
        CursorAdapter folder = adapter();
        tap(R.id.back);
        copy("1002/more.mp4");
        // Waiting for the new count proves the library change reached the shown folder list before
        // the old adapters are checked.
        assertTrue(Host.waitFor(() -> folders().contains("1002 3 videos"), 10000));
        Host.pass(300);
        // each closed list let go of its rows and runs no more queries
        assertNull(all.getCursor());
        assertNull(folder.getCursor());
    }

    private CursorAdapter adapter() {
        // The list carries header and footer views, so its adapter is a HeaderViewListAdapter that
        // must be unwrapped to reach the CursorAdapter.
        return (CursorAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(int id) {
        controller.get().findViewById(id).performClick();
        Host.pass(300);
    }

    private void openFolder(int index) {
        // Position 0 is the header row, so folder index 0 is list position 1.
        list().performItemClick(list().getChildAt(index + 1), index + 1, 0);
        Host.pass(300);
    }

    /** The shown folder rows: "name count[ new]|" each. */
    private String folders() {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < list().getCount() - 1; i++) {
            View row = list().getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.count)).getText())
                    .append(row.findViewById(R.id.new_videofolder_icon).isShown() ? " new|" : "|");
        }
        return rows.toString();
    }
}
