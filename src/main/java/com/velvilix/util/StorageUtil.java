/*
 * Static helpers for the app's external-storage paths and capacity, and for formatting sizes and
 * durations into display text.
 */
package com.velvilix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * 存储相关的工具函数：目录、容量、大小和时长的格式化
 */
public final class StorageUtil
{
    public static void init(Context context)
    {
        // mkdirs also creates the root directory; its return value is ignored, so nothing reports
        // a failure here.
        new File(getDownloadDir()).mkdirs();
    }

    public static boolean isExternalStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用在外部存储上的根目录，以分隔符结尾
     */
    public static String getRootDir()
    {
        // The path is built whether or not storage is mounted; check isExternalStorageAvailable
        // first.
        return Environment.getExternalStorageDirectory().getPath() + "/leo/xplayer/";
    }

    /**
     * 下载目录，以分隔符结尾
     */
    public static String getDownloadDir()
    {
        return getRootDir() + "download/";
    }

    /**
     * 第二张存储卡的路径，没有时返回null
     */
    public static String getSecondaryStoragePath()
    {
        String paths = System.getenv("SECONDARY_STORAGE");
        if (paths == null)
        {
            return null;
        }
        // The variable holds a colon-separated list; the first non-empty entry that can be read
        // wins.
        for (String path : paths.split(":"))
        {
            if (path.length() > 0 && new File(path).canRead())
            {
                return path;
            }
        }
        return null;
    }

    /**
     * 外部存储的容量：start为总字节数，end为可用字节数
     */
    public static LongRange getStorageCapacity()
    {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        LongRange range = new LongRange();
        // Computed in long arithmetic, so sizes above 2 GB do not overflow.
        range.start = stat.getBlockCountLong() * stat.getBlockSizeLong();
        range.end = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return range;
    }

    /**
     * 路径的最后一段
     */
    public static String getFileName(String path)
    {
        if (path == null)
        {
            return "";
        }
        // Without a slash lastIndexOf gives -1, so the whole string is returned; a trailing slash
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 字节数转为可读的大小，如 12.5MB
     */
    public static String formatSize(long size, int decimals)
    {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value drops below 1024 or reaches TB; for example 13107200
        // bytes become 12800 KB, then 12.5 MB.
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        // Plain bytes get no decimals, for example 512 gives 512B, and Locale.US keeps the decimal
        // point a dot.
        return String.format(Locale.US, "%." + (unit == 0 ? 0 : decimals) + "f%s", value, units[unit]);
    }

    /**
     * 毫秒转为 mm:ss，一小时以上为 h:mm:ss
     */
    public static String formatDuration(long millis)
    {
        // Truncates to whole seconds; for example 3723000 ms gives 1:02:03, and 125000 ms gives
        // 02:05.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
        {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
