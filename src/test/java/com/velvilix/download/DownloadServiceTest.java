/*
 * Robolectric tests of DownloadManager against files served locally by Served. Each test creates
 * tasks for served URLs, moves time on with Host.pass and Host.waitFor, and checks both the
 * provider row read through Served.row and the files on disk. setUp clears the manager singleton
 * and tearDown stops its service, so every test starts with a fresh manager. The tests cover
 * resuming from a saved part, dropping parts that cannot be resumed, and the limit on tasks
 * running at once.
 */
package com.velvilix.download;

import android.app.Application;
import android.preference.PreferenceManager;

import com.velvilix.host.Host;
import com.velvilix.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(null);
        // Resets the singleton through reflection; without this, a manager from an earlier test
        // would be reused along with its tasks and settings.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance(app).stopService();
        // Gives the stopping service a short time to finish before the next test.
        Host.pass(50);
    }

    private File start(DownloadManager manager, File served) {
        String path = StorageUtil.getDownloadDir() + served.getName();
        assertTrue(manager.createTask(Served.url(served), path, null));
        Host.pass(50);
        // The manager writes downloads with a .vp extension, so the expected target swaps .mp4 for
        // it. The partial data sits beside the target in .leodl and its saved progress in
        // .leodl.cfg.
        return new File(path.replace(".mp4", ".vp"));
    }

    private static boolean saved(File target) {
        return new File(target + ".leodl.cfg").exists();
    }

    private static void waitState(File served, int state) {
        // Polls the provider row for up to 20 seconds.
        assertTrue(Host.waitFor(() -> Served.row(served, "state") == state, 20000));
    }

    @Test
    public void interruptedDownloadResumesWithRangeAndFinishesWithTheRightBytes() throws Exception {
        // 3 << 20 is 3145728 bytes (3 MiB).
        File served = Served.file("resume.mp4", 3 << 20);
        byte[] bytes = Files.readAllBytes(served.toPath());
        DownloadManager manager = DownloadManager.getInstance(app);
        File target = start(manager, served);
        assertTrue(Host.waitFor(() -> saved(target), 5000));
        manager.stopService();
        Host.pass(50);
        long kept = new File(target + ".leodl").length();
        // At least 64 KiB must be kept, but not the whole file, so the restart has something to
        // resume from.
        assertTrue(kept >= 65536 && kept < bytes.length);
        // the server's copy loses its start: only a resumed fetch (Range) still gets it right
        try (RandomAccessFile file = new RandomAccessFile(served, "rw")) {
            file.write(new byte[(int) kept]);
        }
        manager.startTask(Served.row(served, "_id"));
        waitState(served, 2);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        // After completion the partial and progress files are gone, the row counts every byte, and
        // a second createTask for the same URL and target is refused.
        assertFalse(saved(target) || new File(target + ".leodl").exists());
        assertEquals(bytes.length, Served.row(served, "downloaded"));
        assertFalse(manager.createTask(Served.url(served), target.getPath(), null));
    }

    @Test
    public void partialFilesThatCannotResumeAreDroppedAndFetchedAgain() throws Exception {
        File damaged = Served.file("damaged.mp4", 3 << 20);
        File shrunk = Served.file("shrunk.mp4", 3 << 20);
        DownloadManager manager = DownloadManager.getInstance(app);
        File damagedTarget = start(manager, damaged);
        File shrunkTarget = start(manager, shrunk);
        assertTrue(Host.waitFor(() -> saved(damagedTarget) && saved(shrunkTarget), 5000));
        manager.stopTask(Served.row(damaged, "_id"));
        manager.stopTask(Served.row(shrunk, "_id"));
        Host.pass(50);
        // a changed byte in the last saved block fails its CRC; a file now shorter than the saved part answers 416
        try (RandomAccessFile file = new RandomAccessFile(damagedTarget + ".leodl", "rw")) {
            file.seek(file.length() - 1);
            int last = file.read();
            file.seek(file.length() - 1);
            file.write(~last);
        }
        // Rewriting the served file at 1000 bytes is the shrink; the expected result is that whole
        // new file, with no trace of the saved part.
        byte[] small = Files.readAllBytes(Served.file("shrunk.mp4", 1000).toPath());
        manager.startTask(Served.row(damaged, "_id"));
        manager.startTask(Served.row(shrunk, "_id"));
        waitState(damaged, 2);
        waitState(shrunk, 2);
        assertArrayEquals(Files.readAllBytes(damaged.toPath()), Files.readAllBytes(damagedTarget.toPath()));
        assertArrayEquals(small, Files.readAllBytes(shrunkTarget.toPath()));
    }

    @Test
    public void runsTheSetNumberAtOnceWhileTheOthersWait() throws Exception {
        // task_count sets how many tasks run at once and is written before the manager is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("task_count", 1).commit();
        DownloadManager manager = DownloadManager.getInstance(app);
        File[] served = {Served.file("one.mp4", 8 << 20), Served.file("two.mp4", 8 << 20), Served.file("three.mp4", 8 << 20)};
        for (File file : served) {
            start(manager, file);
        }
        Host.pass(1100);
        // With one slot, the first task is in state 0 and the others in 3. A limit of 2 moves the
        // second to 0. Stopping the first (state 1) lets the third in. A limit of 1 then sends the
        // third back to 3 while the second keeps running.
        assertStates(served, 0, 3, 3);
        manager.setMaxTasks(2);
        Host.pass(1100);
        assertStates(served, 0, 0, 3);
        manager.stopTask(Served.row(served[0], "_id"));
        Host.pass(1100);
        assertStates(served, 1, 0, 0);
        manager.setMaxTasks(1);
        Host.pass(1100);
        assertStates(served, 1, 0, 3);
    }

    private static void assertStates(File[] served, int... states) {
        for (int i = 0; i < states.length; i++) {
            assertEquals(served[i].getName(), states[i], Served.row(served[i], "state"));
        }
    }
}
