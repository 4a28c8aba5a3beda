/*
 * Drives VodPlayActivity end to end over a scanned library of stub videos plus one generated
 * ten-minute file, checking playback, saved positions, controls, gestures, keys, status bar and
 * intents. setUp builds the library and keeps its paths newest first; play starts the player the
 * way the video lists do, with the whole library and the index of one path, and launch runs the
 * resulting intent under a controller kept for later lifecycle steps. Saved state is read and
 * written through MediaProvider rows keyed by _path. Host.waitFor and Host.pass give the player
 * and the main looper time before each check.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvilix.host.Host;
import com.velvilix.service.MediaProvider;
import com.velvilix.videomaster.player.MediaPlayerProxy;
import com.velvilix.videomaster.vod.VodPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VodPlayActivityTest {
    private Application app;
    private AudioManager audio;
    /**
     * Library paths ordered by date_modified descending, so index 0 is longVideo and the next and
     * previous buttons step through this order.
     */
    private String[] library;
    /** A 10-minute video, the newest in the library: a bare mp4 header, all the decoder needs. */
    private String longVideo;
    private ActivityController<VodPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        File videos = new File("stubs/data/content/1001");
        File storage = Host.prepareDevice(videos);
        File file = new File(storage, "long.mp4");
        // The sizes add up: an ftyp box of 16 bytes plus a moov box of 36 holding a 28-byte mvhd
        // fill the 52 bytes, and 600000 over 1000 gives the 600 seconds shown as 00:10:00.
        ByteBuffer mp4 = ByteBuffer.allocate(52).putInt(16).put("ftypisom".getBytes()).putInt(0)
                .putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(600000);
        Files.write(file.toPath(), mp4.array());
        // A modified time a minute ahead puts this file first in the date_modified desc order.
        file.setLastModified(System.currentTimeMillis() + 60000);
        longVideo = file.getPath();
        // Expects every .mp4 in the stub directory plus long.mp4, and waits up to 10 s for the
        // scan to list them all before capturing library.
        int count = videos.list((dir, name) -> name.endsWith(".mp4")).length + 1;
        assertTrue(Host.waitFor(() -> paths().size() == count, 10000));
        library = paths().toArray(new String[0]);
    }

    private List<String> paths() {
        List<String> list = new ArrayList<>();
        // Each call queries again, so it sees rows the scan or the player added since setUp.
        try (Cursor c = app.getContentResolver().query(MediaProvider.CONTENT_URI, null, null, null, "date_modified desc")) {
            while (c != null && c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("_path")));
            }
        }
        return list;
    }

    private int column(String path, String name) {
        try (Cursor c = app.getContentResolver().query(MediaProvider.CONTENT_URI, new String[] {name}, "_path=?", new String[] {path}, null)) {
            // A missing row fails here instead of returning a default.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private void setColumn(String path, String name, int value) {
        ContentValues values = new ContentValues();
        values.put(name, value);
        app.getContentResolver().update(MediaProvider.CONTENT_URI, values, "_path=?", new String[] {path});
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private VodPlayActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(VodPlayActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens the player as the video lists do. */
    private VodPlayActivity play(String url) {
        // A freshly built plain Activity is the caller; indexOf gives the start position, -1 for a
        // path not in library.
        VodPlayActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), library, Arrays.asList(library).indexOf(url));
        return launch(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Waits up to 5 s for playback and returns the same activity for chaining.
     */
    private static VodPlayActivity playing(VodPlayActivity activity) {
        assertTrue(Host.waitFor(activity::isPlaying, 5000));
        return activity;
    }

    private void leave() {
        // Full teardown; the player saves the play position on the way down, which the first test
        // reads back.
        controller.pause().stop().destroy();
    }

    private static void click(Activity activity, int id) {
        // performClick is true only when a click listener ran, so a view without one fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, which receives the event directly rather than
        // through its parent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap, then longer than a double tap's 200 ms. */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        Host.pass(300);
    }

    /** Presses at (x0, y0), moves 51 px along the drag to start it, then to (x1, y1); lifts after check runs. */
    private static void drag(View view, float x0, float y0, float x1, float y1, Runnable check) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Math.signum gives -1, 0 or 1 per axis, so a drag from (20, y) to (w - 20, y) first moves
        // to (71, y) and keeps y unchanged.
        touch(view, MotionEvent.ACTION_MOVE, x0 + Math.signum(x1 - x0) * 51, y0 + Math.signum(y1 - y0) * 51);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        check.run();
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static String url(VodPlayActivity activity) {
        return activity.playerParams.getCurrentEpisode().mUrl;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listRowPlaysFromTheSavedPositionClearsTheNewMarkAndSavesOnExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pass(500);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
        // Position 1 of the refreshable list is the row whose saved position and new mark get set
        // below.
        Cursor row = (Cursor) list.getItemAtPosition(1);
        String path = row.getString(row.getColumnIndex("_path"));
        setColumn(path, "play_duration", 3000);
        setColumn(path, "high_light", 1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent intent;
        // MainActivity may have started other screens first, so intents are drained until the
        // VodPlayActivity one.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(VodPlayActivity.class.getName()));

        VodPlayActivity activity = launch(intent);
        assertTrue(activity.playerView.isFirstLoadingShown());
        // Playback must start at or past the saved 3000 ms and hide the first-loading view;
        // starting clears high_light.
        assertTrue(Host.waitFor(() -> activity.isPlaying() && activity.mediaPlayer.getCurrentPosition() >= 3000, 5000));
        assertFalse(activity.playerView.isFirstLoadingShown());
        assertEquals(0, column(path, "high_light"));
        Host.pass(1500);
        leave();
        int saved = column(path, "play_duration");
        // After 1.5 s more of play, leaving must save more than 3500 ms, and a new start must
        // resume from that value.
        assertTrue("saved " + saved, saved > 3500);

        VodPlayActivity again = play(path);
        assertTrue(Host.waitFor(() -> again.isPlaying() && again.mediaPlayer.getCurrentPosition() >= saved, 5000));
    }

    @Test
    public void progressTicksSaveThePositionEveryEleventhSecondAndOnSeek() {
        VodPlayActivity activity = playing(play(longVideo));
        Host.pass(1500);
        // Stopping the timer leaves the hand-run ticks as the only saver; -1 in the row shows
        // whether any tick wrote.
        activity.stopTimer();
        setColumn(longVideo, "play_duration", -1);
        activity.currentSecond = 0;
        ProgressTimerTask tick = new ProgressTimerTask(activity);
        // Ten ticks from currentSecond 0 write nothing and the eleventh writes the position, at
        // least the 1000 ms already played.
        for (int i = 0; i < 10; i++) {
            tick.run();
        }
        assertEquals(-1, column(longVideo, "play_duration"));
        tick.run();
        assertTrue(column(longVideo, "play_duration") >= 1000);

        // A seek writes its target at once, 300000 here.
        activity.seekTo(300000);
        assertEquals(300000, column(longVideo, "play_duration"));
    }

    @Test
    public void completionSavesTheWholeDurationAndPlaysTheNextVideo() {
        String path = library[1];
        int duration = (int) Host.mp4Duration(new File(path));
        // Starting 1.5 s before the end lets completion come within the 5 s wait; completion must
        // store the full duration and move to library[2].
        setColumn(path, "play_duration", duration - 1500);
        VodPlayActivity activity = playing(play(path));
        assertTrue(Host.waitFor(() -> library[2].equals(url(activity)), 5000));
        assertEquals(duration, column(path, "play_duration"));
        playing(activity);
    }

    @Test
    public void prepareTimeoutShowsTheMessageInPlaceAndBackCloses() {
        // A negative preparation delay keeps the shadow player from ever finishing prepare, so
        // only the activity's own timeout can end the loading.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, -1));
        VodPlayActivity activity = play(library[0]);
        Host.pass(200);
        // No error by 39.2 s after launch but one by 41.2 s, so the prepare timeout lands between
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(activity.playerView.isFirstLoadingErrorShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.playerView.isFirstLoadingErrorShown());
        assertEquals(app.getString(R.string.vod_toast_prepare_time_out), text(activity, R.id.vod_player_first_loading_center_text));
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorWhilePlayingShowsAToastAndCloses() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(7000, 100);
        // Prepares after 100 ms and raises MEDIA_ERROR_UNKNOWN 500 ms into playback, which must
        // toast and finish within 3 s.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        VodPlayActivity activity = playing(play(library[0]));
        assertTrue(Host.waitFor(activity::isFinishing, 3000));
        assertEquals(app.getString(R.string.vod_toast_play_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPauseIsRememberedForThatFileAndBackgroundingKeepsTheState() {
        VodPlayActivity activity = playing(play(longVideo));
        // Going to the background pauses; coming back resumes because the user had not paused.
        controller.pause().stop();
        assertFalse(activity.isPlaying());
        controller.restart().start().resume();
        playing(activity);
        click(activity, R.id.vod_player_btn_main);
        assertFalse(activity.isPlaying());
        // A pause made with the main button survives a background round trip.
        controller.pause().stop().restart().start().resume();
        Host.pass(300);
        assertFalse(activity.isPlaying());
        leave();

        // Playing another file in between must not lose the pause remembered for longVideo, which
        // reopens paused after loading.
        playing(play(library[1]));
        leave();
        VodPlayActivity again = play(longVideo);
        assertTrue(Host.waitFor(() -> !again.playerView.isFirstLoadingShown(), 3000));
        Host.pass(300);
        assertFalse(again.isPlaying());
        click(again, R.id.vod_player_btn_main);
        assertTrue(again.isPlaying());
    }

    @Test
    public void previousNextReplayScaleRotateAndLockButtons() {
        VodPlayActivity activity = playing(play(library[1]));
        click(activity, R.id.vod_player_btn_forward);
        assertEquals(library[2], url(activity));
        playing(activity);
        click(activity, R.id.vod_player_btn_rewind);
        // Two rewinds from library[2] reach library[0], where rewind is disabled.
        click(activity, R.id.vod_player_btn_rewind);
        assertEquals(library[0], url(activity));
        assertFalse(activity.findViewById(R.id.vod_player_btn_rewind).isEnabled());
        playing(activity);
        Host.pass(1500);
        // Replay after 1.5 s of play must restart near 0, under 500 ms.
        click(activity, R.id.vod_player_btn_replay);
        assertTrue(Host.waitFor(() -> activity.isPlaying() && activity.mediaPlayer.getCurrentPosition() < 500, 2000));

        assertEquals("Fit", text(activity, R.id.vod_scale_type_tip_text));
        // Starting from Fit, each size click moves to the next tip and the third returns to Fit,
        // with scaleMode then 2.
        String[] tips = {"Fill", "Full screen", "Fit"};
        for (String tip : tips) {
            click(activity, R.id.vod_player_btn_size);
            assertEquals(tip, text(activity, R.id.vod_scale_type_tip_text));
        }
        assertEquals(2, activity.scaleMode);

        // From sensor landscape the orientation button switches to portrait and back.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        click(activity, R.id.vod_player_btn_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(activity, R.id.vod_player_btn_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Locking disables the play button and seek bar; Back twice must neither finish nor unlock
        // but show the lock tip, and unlocking re-enables the controls with the bar shown.
        click(activity, R.id.vod_player_btn_lock);
        assertEquals(VodPlayerView.ViewLockState.Locking_LockButton, activity.playerView.getLockState());
        assertFalse(activity.findViewById(R.id.vod_player_btn_main).isEnabled());
        assertFalse(activity.findViewById(R.id.vod_player_video_seekbar).isEnabled());
        key(activity, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.vod_lock_tip).isShown());
        click(activity, R.id.vod_player_btn_lock);
        assertTrue(activity.findViewById(R.id.vod_player_btn_main).isEnabled());
        assertTrue(activity.playerView.isControlBarVisible());
    }

    @Test
    public void muteVolumeBarSeekBarAndBarsThatHideThemselves() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VodPlayActivity activity = playing(play(longVideo));
        tap(activity.playerView);
        assertTrue(activity.playerView.isControlBarVisible());

        // The volume indicator works as a mute toggle: 9 to 0 and back to 9.
        click(activity, R.id.vod_player_volume_indicator);
        assertEquals(0, volume());
        click(activity, R.id.vod_player_volume_indicator);
        assertEquals(9, volume());

        View volume = activity.findViewById(R.id.vod_player_volume_seekbar);
        // A press 80% of the way down the volume bar from its top sets volume 3 from 9.
        touch(volume, MotionEvent.ACTION_DOWN, 5, volume.getHeight() * 0.8f);
        assertEquals(3, volume());

        SeekBar seek = activity.findViewById(R.id.vod_player_video_seekbar);
        // Pressing mid seek bar shows a popup during the press and hides it on release; the seek
        // goes to the bar's progress, above 200000 ms of 600000, within 1 s.
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 5);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2f, 5);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        int target = seek.getProgress();
        assertTrue(target > 200000);
        assertTrue(Host.waitFor(() -> Math.abs(activity.mediaPlayer.getCurrentPosition() - target) < 1000, 2000));

        // 3.3 s with no input hides the control bars on their own.
        Host.pass(3300);
        assertFalse(activity.playerView.isControlBarVisible());
    }

    @Test
    public void gesturesToggleTheBarsSeekAndSetBrightnessAndVolume() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VodPlayActivity activity = playing(play(longVideo));
        View screen = activity.playerView;
        int w = screen.getWidth();
        int h = screen.getHeight();
        tap(screen);
        assertTrue(activity.playerView.isControlBarVisible());
        tap(screen);
        assertFalse(activity.playerView.isControlBarVisible());
        // Two taps 50 ms apart form a double tap, which must leave the bars hidden.
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen, MotionEvent.ACTION_UP, 100, 100);
        Host.pass(50);
        tap(screen);
        assertFalse("a double tap is no single tap", activity.playerView.isControlBarVisible());

        int before = activity.mediaPlayer.getCurrentPosition();
        View overlay = activity.findViewById(R.id.vod_center_play_progress);
        // A left-to-right drag across the whole width shows the seek overlay while dragging, hides
        // it on lift, and seeks forward more than 60 s without a loading circle.
        drag(screen, 20, h / 2f, w - 20, h / 2f, () -> assertTrue(overlay.isShown()));
        assertFalse(overlay.isShown());
        assertTrue(Host.waitFor(() -> activity.mediaPlayer.getCurrentPosition() > before + 60000, 2000));
        assertFalse(activity.findViewById(R.id.vod_player_loading_circle).isShown());

        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // An upward drag near the left edge raises the window brightness.
        drag(screen, 20, h - 20, 20, h / 2f, () -> { });
        assertTrue(activity.getWindow().getAttributes().screenBrightness > brightness);

        View percent = activity.findViewById(R.id.vod_center_setting_percent);
        // A downward drag near the right edge shows a percentage while dragging and lowers the
        // volume from 9.
        drag(screen, w - 20, 20, w - 20, h / 2f, () -> assertTrue(percent.isShown()));
        assertTrue(volume() < 9);
    }

    @Test
    public void volumeKeysStepOncePerPressAndBackExitsAtOnceOnlyWhileLoading() {
        // Back while the first load is still shown finishes at once, with no confirming toast.
        key(play(longVideo), KeyEvent.KEYCODE_BACK);
        assertTrue(controller.get().isFinishing());
        leave();

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VodPlayActivity activity = playing(play(longVideo));
        // Each key press, down plus up, moves the volume by exactly one step.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(10, volume());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(8, volume());

        // While playing, the first Back only toasts; after 3.1 s that press no longer counts, so
        // the next Back toasts again and only an immediate second one finishes.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(app.getString(R.string.vod_toast_key_back_quit), ShadowToast.getTextOfLatestToast());
        Host.pass(3100);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusShowsTimesClockBatteryEndWarningAndHeadsetUnplugPauses() {
        VodPlayActivity activity = playing(play(longVideo));
        Host.pass(2200);
        // After about 2.2 s of play the elapsed time reads 00:00:01 or 00:00:02; the total is the
        // ten minutes of longVideo.
        assertTrue(text(activity, R.id.vod_player_tv_time_elapsed).matches("00:00:0[12]"));
        assertEquals("00:10:00", text(activity, R.id.vod_player_tv_time_total));
        assertEquals(activity.getCurrentTimeText(), text(activity, R.id.vod_player_system_time));

        ProgressBar power = activity.findViewById(R.id.vod_player_pb_power);
        // Battery level 8 of scale 10 must show progress 70, and 1 of 10 must show 20.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 8).putExtra("scale", 10));
        Host.pass(50);
        assertEquals(70, power.getProgress());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 1).putExtra("scale", 10));
        Host.pass(50);
        assertEquals(20, power.getProgress());

        // A seek to 6 s before the end must raise the will-complete toast within 4 s.
        activity.seekTo(600000 - 6000);
        assertTrue(Host.waitFor(() -> app.getString(R.string.vod_toast_will_complete).equals(ShadowToast.getTextOfLatestToast()), 4000));

        // The audio-becoming-noisy broadcast, sent on headset unplug, must pause and toast.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.pass(50);
        assertFalse(activity.isPlaying());
        assertEquals(app.getString(R.string.headset_unplug_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewIntentPlaysWithTheLibraryAsPlaylistAddsAnUnknownFileAndReturnsToMain() {
        // A VIEW intent for a library file plays it with the whole library as the playlist.
        VodPlayActivity activity = playing(launch(view(new File(library[3]))));
        assertEquals(library[3], url(activity));
        assertEquals(library.length, activity.playerParams.getEpisodeCount());

        File outside = new File("stubs/data/content/1002/cat-naps.mp4").getAbsoluteFile();
        // A new VIEW intent for a file outside the library is played, appended as one more
        // episode, and added to the provider.
        controller.pause().newIntent(view(outside)).resume();
        assertTrue(Host.waitFor(() -> activity.isPlaying() && activity.mediaPlayer.getDuration() == 5500, 5000));
        assertEquals(outside.getPath(), url(activity));
        assertEquals(library.length + 1, activity.playerParams.getEpisodeCount());
        assertTrue(Host.waitFor(() -> paths().contains(outside.getPath()), 3000));
        // The first Back only toasts and the second finishes the player, which then starts
        // MainActivity.
        key(activity, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewIntentWithoutAVideoShowsTheErrorInPlaceOrCloses() {
        // A VIEW intent with no data shows the URL error in the loading view, and Back finishes.
        VodPlayActivity activity = launch(new Intent(Intent.ACTION_VIEW));
        assertEquals(app.getString(R.string.vod_toast_url_error), text(activity, R.id.vod_player_first_loading_center_text));
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        leave();

        VodPlayActivity playing = playing(play(library[0]));
        // The same empty intent arriving while playing finishes with the error as a toast instead.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW)).resume();
        assertTrue(playing.isFinishing());
        assertEquals(app.getString(R.string.vod_toast_url_error), ShadowToast.getTextOfLatestToast());
    }

    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
    }

    @Test
    public void systemPlayerPlaysWhileTheSoftPlayerLibraryIsAbsent() {
        // The soft player's native libraries do not load here, so the resolver must pick the
        // system player.
        assertFalse(MediaPlayerProxy.loadLibs(app));
        VodPlayActivity activity = playing(play(library[0]));
        assertEquals(MediaPlayerProxy.MediaPlayerType.MediaPlayer_System, new VodPlayerTypeResolver(activity).resolvePlayerType(library[0]));
        assertFalse(activity.mediaPlayer.isUseSoftPlayer());
    }
}
