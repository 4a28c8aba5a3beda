/*
 * Acts as a one-second watchdog for one HttpTask on the task's handler. Each tick counts elapsed
 * time and samples position while the thread is alive; after 30 identical-looking samples it
 * restarts the task. Once the thread has ended, it marks the task COMPLETED if every byte was
 * saved, and otherwise restarts it. After 30 restarts the task is set to ERROR. The listener is
 * notified on every tick.
 */
package com.velvilix.download;

final class TaskMonitor implements Runnable {

	final HttpTask task;

	TaskMonitor(HttpTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Reposting first keeps the ticks going; abort's removeCallbacks cancels this repost, and
		// start posts a new one.
		this.task.handler.postDelayed(this, 1000L);

		// Counts ticks, so elapsed is in seconds of monitoring.
		++this.task.elapsed;

		if (this.task.thread.isAlive()) {
			if (this.task.position > 0L) {
				this.task.positions.add(Long.valueOf(this.task.position));
			}

			// Once the window is past 30 samples, the oldest is dropped; an oldest sample equal to
			// the newest means no bytes arrived across the window.
			if (this.task.positions.size() > 30) {
				this.task.positions.remove(0);

				// no progress over the sampled window: restart or give up
				if (((Long) this.task.positions.get(this.task.positions.size() - 1))
						.equals(this.task.positions.get(0))) {
					if (this.task.retryCount < 30) {
						this.task.retryCount += 1; 
						this.task.abort();
						this.task.start();
					} else {
						this.task.abort();
						this.task.status = HttpTask.Status.ERROR;
						this.task.retryCount = 0;
					}
				}
			}
		} else {
			// The thread ended, either finished or failed; a failed attempt is restarted and can
			// resume from the cfg.
			if ((this.task.downloaded > 0L)
					&& (this.task.downloaded == this.task.fileSize)) {
				this.task.abort();
				this.task.status = HttpTask.Status.COMPLETED;
				this.task.retryCount = 0;
			} else if (this.task.retryCount < 30) {
				this.task.retryCount += 1; 
				this.task.abort();
				this.task.start();
			} else {
				this.task.abort();
				this.task.status = HttpTask.Status.ERROR;
				this.task.retryCount = 0;
			}
		}

		// Called on every tick, whatever the status, on the handler's thread.
		if (this.task.listener != null)
			this.task.listener.onTaskUpdated(this.task);
	}
}
