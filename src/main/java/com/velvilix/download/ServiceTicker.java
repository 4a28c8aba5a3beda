/*
 * Repeats every second on the service's handler, asking DownloadService to refresh its tasks and
 * update its state, then reposting itself.
 */
package com.velvilix.download;

final class ServiceTicker implements Runnable {

	final DownloadService service;

	ServiceTicker(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.refreshTasks(null);
		this.service.updateState();
		this.service.handler.postDelayed(this, 1000L);
	}
}
