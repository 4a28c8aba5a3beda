package com.velvilix.videomaster.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.control.TabBar;
import com.velvilix.host.Host;
import com.velvilix.util.BitmapCache;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.vod.VodPlayerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoFragment2Test extends LocalScreens {
    @Test
    public void rowsShowThumbNameSizeDurationAndNewMarkOfAFileAddedWhileRunning() throws Exception {
        start(true);
        copy("1002/added.mp4");
        assertTrue(Host.waitFor(() -> row("added.mp4") != null && row("added.mp4").findViewById(R.id.duration).isShown(), 10000));
        View row = row("added.mp4");
        assertEquals("3.5KB", ((TextView) row.findViewById(R.id.filesize)).getText().toString());
        assertEquals("00:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertTrue(row.findViewById(R.id.new_video_icon).isShown());
        assertFalse(row("cat-naps.mp4").findViewById(R.id.new_video_icon).isShown());
        // no frame can be decoded here: the background load caches the failure, the row keeps the placeholder
        assertTrue(Host.waitFor(() -> BitmapCache.getBitmap(new File(storage, "1002/added.mp4").getPath()) != null, 5000));
        assertEquals(PlaceholderThumbnail.getDefaultBitmap(),
                ((BitmapDrawable) ((ImageView) row("added.mp4").findViewById(R.id.thumb)).getDrawable()).getBitmap());
    }

    @Test
    public void tapPlaysTheVideoWithTheListAsPlaylist() throws Exception {
        start(true);
        VodPlayerParams params = play(row("cat-naps.mp4"));
        assertEquals(3, params.getEpisodeCount());
        assertEquals(new File(storage, "1002/cat-naps.mp4").getPath(), params.getCurrentEpisode().mUrl);
    }

    @Test
    public void longPressRemoveAsksThenDeletesTheFileAndItsRow() throws Exception {
        start(true);
        remove(row("cat-naps.mp4"));
        assertTrue(Host.waitFor(() -> list().getCount() == 4, 5000));
        assertFalse(new File(storage, "1002/cat-naps.mp4").exists());
    }

    @Test
    public void pullToRefreshRescansAndStopsAtTheScanEnd() throws Exception {
        start(true);
        copy("later/new.mp4");
        assertTrue(pull());
        assertTrue(Host.waitFor(() -> !refreshing() && row("new.mp4") != null, 10000));
    }

    @Test
    public void emptyLibraryShowsNearbyLinkAndRefreshButtonWhoseSpinnerStopsAtScanEnd() throws Exception {
        start(false);
        assertTrue(local(R.id.no_video_layout).isShown());
        assertTrue(local(R.id.goto_nearby_hint).isShown());
        Spanned hint = (Spanned) ((TextView) local(R.id.goto_nearby_hint)).getText();
        NearbyClickSpan link = hint.getSpans(0, hint.length(), NearbyClickSpan.class)[0];
        assertEquals(controller.get().getString(R.string.nearby), hint.subSequence(hint.getSpanStart(link), hint.getSpanEnd(link)).toString());
        copy("later/new.mp4");
        local(R.id.refresh_button).performClick();
        assertTrue(local(R.id.video_loading).isShown());
        assertTrue(Host.waitFor(() -> !local(R.id.video_loading).isShown() && row("new.mp4") != null, 10000));
        link.onClick(local(R.id.goto_nearby_hint));
        assertEquals("NearbyFragment", ((TabBar) controller.get().findViewById(R.id.tab_bar)).getSelectedView().getTag());
    }

    /** The shown row of the video with that name, or null. */
    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView filename = list().getChildAt(i).findViewById(R.id.filename);
            if (filename != null && filename.getText().toString().equals(name)) {
                return list().getChildAt(i);
            }
        }
        return null;
    }
}
