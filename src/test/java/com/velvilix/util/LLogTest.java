/*
 * Drives LLog through two init calls to check that output reaches the configured file only after
 * an ini file has been read, carries the level letter, log tag and ini tag, and stops once the ini
 * asks for a stricter level.
 */
package com.velvilix.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesWhatTheIniFileAllows() throws Exception {
        File log = folder.newFile("x.log");
        File ini = folder.newFile("log.ini");
        Files.write(ini.toPath(), ("level=debug\nfile=" + log + "\ntag=T1\n").getBytes());
        // An empty path is read before the ini, so the "before" line must stay out of the file.
        LLog.init("");
        LLog.log("Scan", "before");
        LLog.init(ini.getPath());
        LLog.log("Scan", "found");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("D/Scan(") && text.contains("found") && text.endsWith("[T1]\r\n"));
        assertFalse(text.contains("before"));

        Files.write(ini.toPath(), ("level=e\nfile=" + log + "\n").getBytes());
        LLog.init(ini.getPath());
        LLog.log("Scan", "dropped");
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("dropped"));
    }
}
