/*
 * Groups the media provider's stored paths by their parent folder for folder-style listings.
 */
package com.velvilix.util;

import android.content.Context;
import android.database.Cursor;

import com.velvilix.service.MediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 媒体库中的文件按所在文件夹归类
 */
public final class MediaFileUtils
{
    /**
     * key为文件夹路径（结尾无分隔符），value为其中文件路径的List，按扫描入库的顺序；媒体库为空时返回null。
     * 媒体库只存视频，type（"vid"）不再筛选
     */
    public static Map getFolderMap(Context context, String type)
    {
        Map folders = null;
        // Only the path column is read; no selection or sort order is given, so rows come back in
        // the provider's default order.
        Cursor cursor = context.getContentResolver().query(MediaProvider.CONTENT_URI, new String[] {"_path"}, null, null, null);
        // A null cursor, like an empty table, produces null, so callers need a null check rather
        // than an empty-map check.
        if (cursor == null)
        {
            return null;
        }
        try
        {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(0);
                // getParent gives null for a path without a separator, so such files are grouped
                // under a null key.
                String folder = new File(path).getParent();
                if (folders == null)
                {
                    // The map is created on the first row, so it stays null when there are no
                    // rows; LinkedHashMap keeps folders in first-seen order, for example /a/x,
                    // /b/y, /a/z gives {/a=[/a/x, /a/z], /b=[/b/y]}.
                    folders = new LinkedHashMap();
                }
                List files = (List)folders.get(folder);
                if (files == null)
                {
                    files = new ArrayList();
                    folders.put(folder, files);
                }
                files.add(path);
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return folders;
    }
}
