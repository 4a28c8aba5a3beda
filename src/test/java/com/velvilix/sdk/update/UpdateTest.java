/*
 * Runs the update flow against the server's stub/data files, which offer release 2. The settings
 * Update row starts a check, open() builds each update screen the manager asks for, and closed()
 * waits for that screen to finish and destroys it before the next one. The tests cover each
 * outcome of the check: a newer release, cancel, an unreachable server and retry. They also cover
 * the download's progress, notification and hand-off to the installer, stopping, hiding, failing
 * and retrying it, and how close, decline and swipe decide whether LeoStat.checkForceUpdate posts
 * the release notification again.
 */
package com.velvilix.sdk.update;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.host.Host;
import com.velvilix.stubs.StubServer;
import com.velvilix.util.StorageUtil;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    private ActivityController<SettingActivity> settings;

    private ActivityController<UpdateActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
        StubServer.stop();
        StubServer.start(new File("stubs/data"));
        // each test's application gets its own manager (and receiver)
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    /** The update screen the manager asked for, created as the system would. */
    private UpdateActivity open() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // A second queued start would mean the manager asked for two screens; exactly one must be
        // waiting.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        return screen.get();
    }

    /** The screen is gone once it finishes. */
    private void closed() {
        assertTrue(Host.waitFor(screen.get()::isFinishing, 10000));
        // Drives the finished screen through the rest of its lifecycle so it is destroyed before
        // the next screen opens.
        screen.pause().stop().destroy();
    }

    /** Settings' Update row: "checking", then the newer release. */
    private UpdateActivity check() {
        settings.get().findViewById(R.id.update).performClick();
        UpdateActivity activity = open();
        // Waits for the screen to leave checking and reach state 1, where the newer release is
        // offered.
        assertTrue(Host.waitFor(() -> activity.state == 1, 5000));
        return activity;
    }

    private UpdateActivity download() {
        UpdateActivity activity = check();
        activity.findViewById(R.id.update_confirm).performClick();
        // A percentage above zero shows that bytes have arrived, not just that the download was
        // started.
        assertTrue(Host.waitFor(() -> activity.percent > 0, 5000));
        return activity;
    }

    private static String text(UpdateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1202);
    }

    private File installed() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent carries the package as a file URI; its path is the file that was
        // handed over.
        return new File(install.getData().getPath());
    }

    private static File apk() {
        return new File(StorageUtil.getRootDir(), "update_2.apk");
    }

    @Test
    public void updateRowChecksAndShowsTheNewerRelease() {
        settings.get().findViewById(R.id.update).performClick();
        // the answer may come before the system has created the "checking" screen: one screen shows it
        Host.pass(1500);
        UpdateActivity activity = open();
        // Even when the answer came first, the one screen built from the queued start shows state
        // 1 at once.
        assertEquals(1, activity.state);
        assertEquals("Faster folder scanning and a new download list.", text(activity, R.id.update_notes));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_close).getVisibility());
        // The hint is read after a pause and resume, once the check has found the release.
        settings.pause().resume();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.new_update_hint).getVisibility());
    }

    @Test
    public void progressAfterTheScreenIsCollectedIsDropped() {
        UpdateHandler handler = check().handler;
        // Clearing the screen reference mimics the screen being collected while the handler still
        // receives messages.
        handler.activityRef.clear();
        handler.obtainMessage(1, 1, 2).sendToTarget();
        handler.obtainMessage(2, 2, 0).sendToTarget();
        // There is no assertion: the test passes as long as handling both messages with no screen
        // raises nothing.
        Host.pass(100);
    }

    @Test
    public void cancelledCheckShowsNoResult() throws Exception {
        StubServer.stop();
        // With the server stopped, this socket holds loopback port 80 and never accepts, so the
        // check's connection gets no answer and the screen stays in state 3.
        ServerSocket silent = new ServerSocket(80, 5, InetAddress.getLoopbackAddress());
        settings.get().findViewById(R.id.update).performClick();
        UpdateActivity activity = open();
        assertEquals(3, activity.state);
        activity.findViewById(R.id.check_cancel).performClick();
        closed();
        // Closing the socket lets the stuck request end; a second later its late result must not
        // have started anything.
        silent.close();
        Host.pass(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerOffersRetryAndClose() throws Exception {
        StubServer.stop();
        settings.get().findViewById(R.id.update).performClick();
        UpdateActivity activity = open();
        // The stopped server makes the check fail into state 4, which offers retry and close.
        assertTrue(Host.waitFor(() -> activity.state == 4, 5000));
        StubServer.start(new File("stubs/data"));
        activity.findViewById(R.id.check_retry).performClick();
        // Retry on the same screen reaches the release without the manager asking for another
        // screen.
        assertTrue(Host.waitFor(() -> activity.state == 1, 5000));
        assertNull(shadowOf(app).getNextStartedActivity());

        StubServer.stop();
        activity.findViewById(R.id.update_close).performClick();
        closed();
        // A new check against the stopped server fails again, and this time the failure's own
        // close button ends it.
        settings.get().findViewById(R.id.update).performClick();
        UpdateActivity failed = open();
        assertTrue(Host.waitFor(() -> failed.state == 4, 5000));
        failed.findViewById(R.id.check_close).performClick();
        closed();
    }

    @Test
    public void confirmDownloadsWithMovingProgressToTheInstaller() {
        UpdateActivity activity = download();
        int first = activity.percent;
        // The first reading must be below 100, or the moving progress awaited below could never be
        // seen.
        assertTrue(first < 100);
        assertEquals(first, ((ProgressBar) activity.findViewById(R.id.dlg_pro)).getProgress());
        assertEquals(first + "%", text(activity, R.id.dlg_pro_percent));
        // The served package is 262144 bytes, shown as 0.3 MB total at one decimal, with the
        // received part still below 1 MB.
        assertTrue(text(activity, R.id.dlg_pro_state).matches("0\\.\\d MB / 0\\.3 MB"));
        assertEquals(1, notification().actions.length);
        assertTrue(Host.waitFor(() -> activity.percent > first, 5000));
        closed();
        // All 262144 bytes reached the installer, and the notification is gone by then.
        assertEquals(262144, installed().length());
        assertNull(notification());
    }

    @Test
    public void hiddenDownloadGoesOnInTheNotification() throws Exception {
        download().findViewById(R.id.download_hide).performClick();
        closed();
        String shown = notification().extras.getString(Notification.EXTRA_TEXT);
        // The text captured right after hiding must change, which shows the notification keeps
        // tracking the download.
        assertTrue(Host.waitFor(() -> !shown.equals(notification().extras.getString(Notification.EXTRA_TEXT)), 5000));
        // a tap on the notification brings the download screen back
        notification().contentIntent.send();
        Host.pass(100);
        // The tap brings back the download screen in state 2 rather than starting a new check.
        assertEquals(2, open().state);
        closed();
        assertEquals(apk(), installed());
    }

    @Test
    public void stopAndTheNotificationsCancelEndTheDownload() throws Exception {
        download().findViewById(R.id.download_stop).performClick();
        closed();
        // Stop removes both the notification and the partial package file.
        assertTrue(Host.waitFor(() -> notification() == null && !apk().exists(), 5000));

        download().findViewById(R.id.download_hide).performClick();
        closed();
        // The notification's one action ends the hidden download the same way stop does.
        notification().actions[0].actionIntent.send();
        assertTrue(Host.waitFor(() -> notification() == null && !apk().exists(), 5000));
        Host.pass(500);
        // Neither ended download may lead to an installer start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Path apkInTemporaryReleases() throws Exception {
        // A private copy of release 2 lets a test move the package away without touching the
        // shared data.
        File release = new File(folder.getRoot(), "update/2");
        release.mkdirs();
        Files.copy(new File("stubs/data/update/2/release.properties").toPath(), new File(release, "release.properties").toPath());
        Path apk = new File(release, "videomaster-2.apk").toPath();
        Files.copy(new File("stubs/data/update/2/videomaster-2.apk").toPath(), apk);
        StubServer.stop();
        StubServer.start(folder.getRoot());
        return apk;
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        Path apk = apkInTemporaryReleases();
        UpdateActivity activity = check();
        // The release is already found, so moving its package away now makes only the download
        // fail, into state 8.
        Path away = Files.move(apk, folder.getRoot().toPath().resolve("away.apk"));
        activity.findViewById(R.id.update_confirm).performClick();
        assertTrue(Host.waitFor(() -> activity.state == 8, 5000));
        // The failed download leaves no partial file behind.
        assertFalse(apk().exists());
        Files.move(away, apk);
        activity.findViewById(R.id.download_retry).performClick();
        // With the package back, retry restarts the download in state 2, which then completes and
        // reaches the installer.
        assertTrue(Host.waitFor(() -> activity.state == 2, 5000));
        closed();
        assertEquals(apk(), installed());
    }

    @Test
    public void failureOfHiddenDownloadIsNotified() throws Exception {
        apkInTemporaryReleases();
        download().findViewById(R.id.download_hide).performClick();
        closed();
        // Stopping the server mid-download fails the hidden download, which must post a
        // notification whose tap intent's action ends in download.failed.
        StubServer.stop();
        assertTrue(Host.waitFor(() -> notification() != null && shadowOf(notification().contentIntent)
                .getSavedIntent().getAction().endsWith("download.failed"), 10000));
        notification().contentIntent.send();
        Host.pass(100);
        // The tap reopens the screen in the failed state 8, and dismiss there closes it.
        assertEquals(8, open().state);
        screen.get().findViewById(R.id.download_dismiss).performClick();
        closed();
        // swiping the failure away gives the download up
        app.sendBroadcast(new Intent("com.velvilix.videoplus.download.failed.dismiss"));
        Host.pass(100);
        // After the dismiss broadcast, the manager's release is marked as having its download
        // cancelled.
        assertTrue(UpdateManager.getInstance(app).release.downloadCancelled);
    }

    @Test
    public void swipedReleaseNotificationDeclines() throws Exception {
        // Asks for the release notification without any screen open.
        LeoStat.checkForceUpdate();
        assertTrue(Host.waitFor(() -> notification() != null, 5000));
        // swiped away: the system removes it and sends its delete intent
        PendingIntent swiped = notification().deleteIntent;
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1202);
        swiped.send();
        Host.pass(100);
        // The swipe marks the release declined, so the next check posts nothing.
        assertTrue(UpdateManager.getInstance(app).release.declined);
        LeoStat.checkForceUpdate();
        Host.pass(1500);
        assertNull(notification());
    }

    @Test
    public void declineStopsTheReleaseNotificationAndCloseDoesNot() throws Exception {
        // Close on the offer does not decline: the next checkForceUpdate still posts the
        // notification.
        check().findViewById(R.id.update_close).performClick();
        closed();
        LeoStat.checkForceUpdate();
        assertTrue(Host.waitFor(() -> notification() != null, 5000));
        notification().contentIntent.send();
        Host.pass(100);
        // The tap removes the notification and opens the offer in state 1.
        assertNull(notification());
        assertEquals(1, open().state);
        // Cancel on the offer declines, so the next check posts no notification and starts no
        // screen.
        screen.get().findViewById(R.id.update_cancel).performClick();
        closed();
        LeoStat.checkForceUpdate();
        Host.pass(1500);
        assertNull(notification());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
