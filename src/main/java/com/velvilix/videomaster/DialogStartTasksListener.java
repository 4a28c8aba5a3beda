/*
 * Click handler for the dialog's start button. It reads the download ids the dialog was started
 * with, asks the DownloadManager singleton to start those tasks, and then closes the dialog.
 */
package com.velvilix.videomaster;

import android.content.Intent;
import android.view.View;

import com.velvilix.download.DownloadManager;

final class DialogStartTasksListener implements View.OnClickListener {
    final DialogActivity	dialogActivity;

    DialogStartTasksListener(DialogActivity dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = dialogActivity.getIntent();

        long ids[] = intent.getLongArrayExtra("_id");
        DownloadManager.getInstance(dialogActivity).startTasks(ids);
        // Finished right after the request, so the dialog closes once the tasks have been handed
        // off.
        dialogActivity.finish();
    }
}
