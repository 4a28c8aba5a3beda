/*
 * Checks that a local path exists. When it does not, it shows a short toast using a string from
 * the activity's resources and returns false.
 */
package com.velvilix.videomaster.player;

import android.app.Activity;
import android.widget.Toast;

import com.velvilix.videomaster.R;

import java.io.File;

/**
 * 文件是否存在检查器
 */
public final class FileExistenceChecker {
    private Activity activity;

    public FileExistenceChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查路径是否存在，不存在时弹出提示
     *
     * @param path 路径字符串
     * @return true 存在；false 不存在
     */
    public final boolean checkFileExists(String path) {
        // The File constructor throws NullPointerException for a null path, so callers must pass a
        // non-null string.
        File target = new File(path);
        if (target.exists()) {
            return true;
        } else {

            String text = activity.getString(R.string.vod_toast_file_not_exist);
            Toast mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            // These repeat the duration and text already given to makeText, so the toast shows the
            // same message either way.
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(text);
            mToast.show();

            return false;
        }
    }
}
