/*
 * Runs once a second on the service's timer: every 600th run it broadcasts SCAN_FILE_ACTION, and
 * each run it turns settled entries of pendingEvents into highlight scan requests.
 */
package com.velvilix.service;

import android.content.Intent;

import java.io.File;
import java.util.TimerTask;

final class ScanTimerTask extends TimerTask {

	private long tick = 0;

	final MediaScanService service;

	ScanTimerTask(MediaScanService service) {
		this.service = service;
	}

	public final void run() {

		tick++;
		if (tick < 0) {
			tick = 1;
		}
		if (tick % 600 == 0) {
			service.sendBroadcast(new Intent(
					MediaScanRequests.SCAN_FILE_ACTION));
		}

		synchronized (service.pendingEvents) {
			for (int i = 0; i < service.pendingEvents.size(); i++) {
				PendingEvent event = (PendingEvent) service.pendingEvents
						.get(i);

				File file = new File(event.path);
				long currentTime = file.lastModified();
				// A lastModified of 0 means the file is gone, so the entry is dropped; i-- keeps
				// the next entry from being skipped.
				if (currentTime == 0) {
					service.pendingEvents.remove(event);
					i--;
				} else {
					long deltaTime = System.currentTimeMillis()
							- event.addedTime;
					// Unchanged for at least a second: scan it; changed: restart the wait with the
					// new time.
					if (deltaTime >= 1 * 1000) {
						if (currentTime == event.lastModified) {
							MediaScanRequests.requestScanHighLight(
									service, event.path, true);
							service.pendingEvents.remove(event);
							i--;
						} else {
							event.addedTime = System.currentTimeMillis();
							event.lastModified = currentTime;
						}
					}
				}
			}
		}
	}
}
