/*
 * Runnable that DownloadDirObserver posts to the UI thread to refresh the download activity's
 * capacity display.
 */
package com.velvilix.videomaster;

final class RefreshRunnable implements Runnable {
		
		final DownloadDirObserver observer;
		
		RefreshRunnable(final DownloadDirObserver downloadDirObserver) {
			this.observer = downloadDirObserver;
		}

		@Override
		public void run() {
			observer.activity.updateCapacity();
		}
	}
