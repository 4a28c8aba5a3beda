/*
 * Runs the media scan service against a storage tree built in setUp and checks the records it
 * leaves in MediaProvider. Tests sync on the scan-end broadcasts: setUp waits for the start-up
 * scan's end, and scan() makes one request at a time once no MediaScanThread runs, then waits for
 * a new end. rows() reads the provider back keyed by path relative to storage and sorted, so whole
 * key sets compare as strings. tearDown stops the service and waits for the scan and duration
 * threads to go, so they cannot write into the next test.
 */
package com.velvilix.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import com.velvilix.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaScanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    private final List<Intent> broadcasts = new ArrayList<>();

    private File storage;

    private int changes;

    /** Storage: 1002/ (2 videos, a png, a properties file), 1002/sub/, 1002x/, .hidden/, quiet/ (.nomedia). */
    @Before
    public void setUp() throws Exception {
        // Host.prepareDevice returns the storage root, and every file copy() adds is a copy of
        // cat-naps.mp4.
        storage = Host.prepareDevice(new File("stubs/data/content/1002"));
        for (String copy : new String[] {"1002/sub/a.mp4", "1002x/b.mp4", ".hidden/c.mp4", "quiet/d.mp4"}) {
            copy(copy);
        }
        // The tests expect quiet/d.mp4, beside this marker, and .hidden/c.mp4 to get no record.
        new File(storage, "quiet/.nomedia").createNewFile();
        IntentFilter filter = new IntentFilter(MediaScanService.SCAN_FILE_BEGIN_ACTION);
        filter.addAction(MediaScanService.SCAN_FILE_END_ACTION);
        // Keeps each begin and end broadcast in arrival order; ends() counts the end ones.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // XPlayerApp asked for the start-up scan; the host runs the service now
        assertTrue(Host.waitFor(() -> ends() == 1, 10000));
    }

    /** The service's timer and watchers would outlive the test and scan into the next one. */
    @After
    public void tearDown() {
        app.stopService(new Intent(app, MediaScanService.class));
        Host.runServices();
        assertTrue(Host.waitFor(() -> !scanning() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof DurationWorker), 10000));
    }

    @Test
    public void startScanRecordsVideosNotHiddenOrNomediaOnesThenDurations() {
        // Four records: the two 1002 videos, 1002/sub/a.mp4 and 1002x/b.mp4; the png, the
        // properties file and the videos in the hidden and .nomedia folders get none.
        assertEquals("[1002/birthday-cake.mp4, 1002/cat-naps.mp4, 1002/sub/a.mp4, 1002x/b.mp4]", rows().keySet().toString());
        assertEquals(MediaScanService.SCAN_FILE_BEGIN_ACTION, broadcasts.get(0).getAction());
        // The second broadcast is the start-up scan's end; it reports the same four videos and
        // .mp4 as the only extension found.
        assertEquals(4, broadcasts.get(1).getLongExtra("key_long_allvideonum", -1));
        assertEquals("[.mp4]", String.valueOf(broadcasts.get(1).getSerializableExtra("key_hash_set_exts")));
        assertEquals(0, (int) rows().get("1002/cat-naps.mp4").getAsInteger("high_light"));
        long duration = Host.mp4Duration(new File(storage, "1002/birthday-cake.mp4"));
        // Durations arrive after the records, so the test waits for the record's duration to equal
        // the length read from the file itself.
        assertTrue(Host.waitFor(() -> rows().get("1002/birthday-cake.mp4").getAsLong("duration") == duration, 10000));
    }

    @Test
    public void scanOneFileOrFolderWithOrWithoutHighlight() throws Exception {
        copy("one/plain.mp4");
        copy("one/download.vp");
        copy("one/quiet.mp4");
        copy("two/deep/e.mp4");
        // Each request brings its own scan and end broadcast, so the four requests run one after
        // another.
        scan(() -> MediaScanRequests.requestScan(app, path("one/plain.mp4")));
        scan(() -> MediaScanRequests.requestScanHighLight(app, path("one/download.vp"), true));
        scan(() -> MediaScanRequests.requestScanHighLight(app, path("one/quiet.mp4"), false));
        scan(() -> MediaScanRequests.requestScan(app, "file://" + path("two")));
        Map<String, ContentValues> rows = rows();
        assertEquals(0, (int) rows.get("one/plain.mp4").getAsInteger("high_light"));
        // The .vp file is recorded like a video, and the highlight flag passed as true becomes
        // high_light 1.
        assertEquals(1, (int) rows.get("one/download.vp").getAsInteger("high_light"));
        assertEquals(0, (int) rows.get("one/quiet.mp4").getAsInteger("high_light"));
        assertTrue(rows.containsKey("two/deep/e.mp4"));
        // Eight records: the four from start-up plus plain, download.vp, quiet and e.mp4.
        assertEquals(8, rows.size());
    }

    @Test
    public void deleteRemovesTheRecordAndTheFileOnlyWhenAsked() {
        // With true, the file is deleted along with its record; with false, only the record goes.
        scan(() -> MediaScanRequests.requestDelete(app, path("1002/cat-naps.mp4"), true));
        scan(() -> MediaScanRequests.requestDelete(app, path("1002x/b.mp4"), false));
        assertFalse(new File(storage, "1002/cat-naps.mp4").exists());
        assertTrue(new File(storage, "1002x/b.mp4").exists());
        // Two of the four records remain.
        assertEquals("[1002/birthday-cake.mp4, 1002/sub/a.mp4]", rows().keySet().toString());
    }

    @Test
    public void unmountDropsTheFolderRecordsNotASiblings() throws Exception {
        // '_' is no wildcard: 10_2's records go, 1002's stay
        copy("10_2/e.mp4");
        scan(() -> MediaScanRequests.requestScan(app, path("10_2")));
        scan(() -> app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(new File(storage, "10_2")))));
        // The 10_2 unmount leaves exactly the original four: its own record is gone and 1002's are
        // untouched.
        assertEquals("[1002/birthday-cake.mp4, 1002/cat-naps.mp4, 1002/sub/a.mp4, 1002x/b.mp4]", rows().keySet().toString());
        scan(() -> app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(new File(storage, "1002")))));
        // Unmounting 1002 drops its records, including those under 1002/sub, while 1002x, whose
        // name starts with the same characters, keeps its own.
        assertEquals("[1002x/b.mp4]", rows().keySet().toString());
    }

    @Test
    public void preScanDropsRecordsOfVanishedFiles() {
        // A record for a file that does not exist on storage, which the pre-scan must remove.
        resolver.insert(MediaProvider.CONTENT_URI, row(path("gone.mp4")));
        app.startService(new Intent(app, MediaScanService.class).setAction(MediaScanRequests.PRE_SCAN_FILE_ACTION));
        assertTrue(Host.waitFor(() -> !rows().containsKey("gone.mp4"), 5000));
        // Only the four real records remain.
        assertEquals(4, rows().size());
    }

    @Test
    public void bootMountScanFileAndTimerReachTheReceiver() throws Exception {
        copy("card/f.mp4");
        copy("loose/my clip.mp4");
        scan(() -> app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(storage, "card")))));
        // The file name holds a space, which Uri.fromFile encodes in the broadcast URI.
        scan(() -> app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(storage, "loose/my clip.mp4")))));
        assertTrue(rows().keySet().containsAll(Arrays.asList("card/f.mp4", "loose/my clip.mp4")));
        resolver.delete(MediaProvider.CONTENT_URI, null, null);
        // With all records deleted, the boot broadcast's scan restores six: the original four plus
        // card/f.mp4 and loose/my clip.mp4.
        scan(() -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals(6, rows().size());
        resolver.delete(MediaProvider.CONTENT_URI, null, null);
        // The timer task is run by hand against the running service; its 600 back-to-back runs
        // must lead to at least one scan end, and that scan restores the six records.
        ScanTimerTask timer = new ScanTimerTask(Host.service(MediaScanService.class));
        scan(() -> {
            for (int i = 0; i < 600; i++) {
                timer.run();
            }
        });
        assertEquals(6, rows().size());
    }

    @Test
    public void watcherAddsNewFilesHighlightedAndDropsDeletedOnes() throws Exception {
        copy("1002/sub/new.mp4");
        new File(storage, "1002/birthday-cake.mp4").delete();
        // No request is made: the file watchers alone must record the new file and drop the
        // deleted one.
        assertTrue(Host.waitFor(() -> rows().containsKey("1002/sub/new.mp4") && !rows().containsKey("1002/birthday-cake.mp4"), 10000));
        // A file found by the watcher is recorded highlighted.
        assertEquals(1, (int) rows().get("1002/sub/new.mp4").getAsInteger("high_light"));
        // a deleted folder no longer exists to be asked: inotify's IN_ISDIR bit tells
        scan(() -> Host.service(MediaScanService.class).onFileEvent(FileObserver.DELETE | 0x40000000, path("1002/sub")));
        // The folder-delete event drops every record under 1002/sub, both a.mp4 and new.mp4, even
        // though the folder is still on disk.
        assertEquals("[1002/cat-naps.mp4, 1002x/b.mp4]", rows().keySet().toString());
    }

    @Test
    public void fullScanWithNoStorageMountedStillEnds() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // An empty path asks for a full scan; with storage unmounted it must still send its end
        // broadcast, and the records stay at four.
        scan(() -> MediaScanRequests.requestScan(app, ""));
        assertEquals(4, rows().size());
    }

    @Test
    public void providerRefusesKnownOrMissingPathsAndNotifiesEachWrite() {
        resolver.registerContentObserver(MediaProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes++;
            }
        });
        // A path that already has a record and values without any path are both refused, with a
        // null URI.
        assertNull(resolver.insert(MediaProvider.CONTENT_URI, row(path("1002/cat-naps.mp4"))));
        assertNull(resolver.insert(MediaProvider.CONTENT_URI, new ContentValues()));
        ContentValues played = new ContentValues();
        played.put("play_duration", 1500);
        assertEquals(1, resolver.update(MediaProvider.CONTENT_URI, played, "_path=?", new String[] {path("1002/cat-naps.mp4")}));
        assertEquals(1500, (int) rows().get("1002/cat-naps.mp4").getAsInteger("play_duration"));
        assertEquals(1, resolver.delete(MediaProvider.CONTENT_URI, "_path=?", new String[] {path("1002/cat-naps.mp4")}));
        // Two changes, from the update and the delete; the refused inserts notified nothing.
        assertEquals(2, changes);
    }

    private int ends() {
        return (int) broadcasts.stream().filter(i -> i.getAction().equals(MediaScanService.SCAN_FILE_END_ACTION)).count();
    }

    /** Makes a request once no scan runs and waits for the scan end it brings. */
    private void scan(Runnable request) {
        assertTrue(Host.waitFor(() -> !scanning(), 10000));
        Host.pass(20);
        // The count is taken just before the request, so the wait below needs one more end than
        // were already seen.
        int ends = ends();
        request.run();
        assertTrue(Host.waitFor(() -> ends() > ends, 10000));
    }

    private static boolean scanning() {
        // A scan counts as running while any thread named MediaScanThread exists.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MediaScanThread"));
    }

    private String path(String name) {
        return new File(storage, name).getPath();
    }

    private void copy(String to) throws Exception {
        new File(storage, to).getParentFile().mkdirs();
        Files.copy(new File("stubs/data/content/1002/cat-naps.mp4").toPath(), new File(storage, to).toPath());
    }

    private static ContentValues row(String path) {
        ContentValues values = new ContentValues();
        values.put("_path", path);
        values.put("_display_name", new File(path).getName());
        return values;
    }

    /** Records by path relative to external storage. */
    private Map<String, ContentValues> rows() {
        Map<String, ContentValues> rows = new TreeMap<>();
        try (Cursor cursor = resolver.query(MediaProvider.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // Paths are stored absolute; stripping the storage prefix gives the relative keys
                // the tests compare.
                rows.put(values.getAsString("_path").replace(storage.getPath() + "/", ""), values);
            }
        }
        return rows;
    }
}
