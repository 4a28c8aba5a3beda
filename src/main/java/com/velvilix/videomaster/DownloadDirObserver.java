/*
 * Watches one directory and, when a file is created or deleted there, has the download activity
 * refresh its capacity display.
 */
package com.velvilix.videomaster;

import android.os.FileObserver;

public final class DownloadDirObserver extends FileObserver {
		
		final DownloadActivity activity;

		
		public DownloadDirObserver(final DownloadActivity downloadActivity, String baseDir) {
			super(baseDir);
			this.activity = downloadActivity;
		}

		@Override
		public void onEvent(int event, String path) {
			switch (event) {
			case FileObserver.CREATE:
			case FileObserver.DELETE:
				// FileObserver events arrive on a background thread, so the refresh is posted to
				// the UI thread.
				activity.runOnUiThread(new RefreshRunnable(this));
				break;
			}
		}
	}
