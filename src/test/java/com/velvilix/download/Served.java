package com.velvilix.download;

import android.database.Cursor;

import com.velvilix.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/** Files of random bytes served by the content stand-in from a data folder of the tests' own. */
public final class Served {
    private static File dir;

    public static File file(String name, int size) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("served").toFile();
            new File(dir, "content/7").mkdirs();
            StubServer.start(dir);
        }
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return Files.write(new File(dir, "content/7/" + name).toPath(), bytes).toFile();
    }

    public static String url(File file) {
        return "http://api.service.example/videoplus/file/7/" + file.getName();
    }

    /** A column of the provider's row for the url, or -1 when it has none. */
    public static long row(File file, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadProvider.CONTENT_URI,
                new String[] {column}, "url=?", new String[] {url(file)}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
