/*
 * Clears the shown subtitle: cancels the Timer kept in the subtitle's tag, then empties the image
 * and text and drops the tag.
 */
package com.velvilix.videomaster.vod;

import java.util.Timer;

/**
 * 清除字幕的Runnable
 */
final class SubtitleClearRunnable implements Runnable {
    final SubtitleClearTask task;

    SubtitleClearRunnable(SubtitleClearTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A null or non-Timer tag throws here and is ignored, so clearing still goes on.
        try {
            ((Timer)task.view.mSubtitle.getTag()).cancel();
        } catch (Exception e) {
            // do nothing
        }
        task.view.mSubtitleImage.setImageBitmap(null);
        task.view.mSubtitle.setText("");
        task.view.mSubtitle.setTag(null);
    }
}
