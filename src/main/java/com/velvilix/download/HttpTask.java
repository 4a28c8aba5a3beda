/*
 * Holds the state of one HTTP download, which is shared by the caller, a DownloadThread doing the
 * transfer and a TaskMonitor that runs every second on the task's Handler. start clears the
 * counters, creates the GET request, starts the thread and posts the monitor. abort removes the
 * monitor, aborts the request, then interrupts and joins the thread. A non-null request serves as
 * the "running" flag that both of them check. The monitor restarts the task through abort and
 * start when the transfer stalls or fails, and it sets COMPLETED or ERROR.
 */
package com.velvilix.download;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTask {
	static final String TAG = HttpTask.class.getSimpleName();

	public enum Status {

		NONE,
		STOPPED,
		DOWNLOADING, COMPLETED, ERROR;

	}

	/**
	 * Created in the constructor, so the task must be built on a thread with a Looper; the monitor
	 * and the listener callbacks run there.
	 */
	Handler handler;

	Status status;
	String url;
	String path;

	String userAgent;
	String referer;

	TaskListener listener;

	private Runnable monitor;
	DownloadThread thread;

	/**
	 * Counts monitor restarts; it is cleared on stop, completion and final error, not by reset.
	 */
	int retryCount;
	/**
	 * Raw bytes received in the current attempt, ahead of downloaded, which only counts bytes
	 * saved to the temp file.
	 */
	long position;

	long downloaded;
	long fileSize;
	long elapsed;
	long crc;

	/**
	 * Per-second Long samples of position added by TaskMonitor, trimmed to 30 entries.
	 */
	ArrayList positions;

	HttpClient client;
	HttpGet request;

	public HttpTask(String url, String path) {
		this.status = Status.NONE;
		this.handler = new Handler();

		this.url = "";
		this.path = "";

		this.referer = "";
		this.userAgent = "";

		this.thread = null;

		this.client = new DefaultHttpClient();
		this.request = null;
		this.listener = null;
		this.monitor = new TaskMonitor(this);

		this.retryCount = 0;
		this.position = 0;

		this.positions = new ArrayList();

		this.url = url;
		this.path = path;
	}

	final void abort() {
		if (this.request != null) {
			// Removing the monitor first stops it from restarting the task while the thread is
			// being joined.
			this.handler.removeCallbacks(this.monitor);
			this.request.abort();
			this.thread.interrupt();
			try {
				// Joining waits for the thread to exit, so after abort no other thread changes the
				// counters.
				this.thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.request = null;
		}
	}

	final void deleteFiles() {
		File cfg = new File(this.path + ".leodl.cfg");
		File temp = new File(this.path + ".leodl");

		cfg.delete();
		temp.delete();
	}

	/**
	 * Leaves status and retryCount untouched.
	 */
	final void reset() {
		this.position = 0;
		this.downloaded = 0;
		this.fileSize = 0;
		this.elapsed = 0;
		this.crc = 0;
		this.positions.clear();
	}

	public final Status getStatus() {
		return this.status;
	}

	public final void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public final void setReferer(String referer) {
		this.referer = referer;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public final String getPath() {
		return this.path;
	}

	public final long getDownloaded() {
		return this.downloaded;
	}

	public final long getFileSize() {
		return this.fileSize;
	}

	public final long getElapsed() {
		return this.elapsed;
	}

	public final long getSpeed() {
		// Divides the growth of position by the sample count, over all samples when there are at
		// most five and over the newest five otherwise: samples 100000, 165536, 231072 give 131072
		// / 3 = 43690; it returns 0 with fewer than two samples or when position fell after a
		// restart.
		long value = 0;

		if (this.positions.size() < 2)
			return value;

		if (this.positions.size() <= 5) {
			long last = ((Long) this.positions.get(this.positions.size() - 1))
					.longValue();
			long first = ((Long) this.positions.get(0)).longValue();
			if (first > last) {
				return 0;
			}

			value = (last - first) / this.positions.size();
		} else {
			long last = ((Long) this.positions.get(this.positions.size() - 1))
					.longValue();
			long first = ((Long) this.positions.get(this.positions.size() - 5))
					.longValue();
			if (first > last) {
				return 0;
			}

			value = (last - first) / 5;
		}

		return value;
	}

	public final void start() {
		// Does nothing while a request is active; the counters are cleared, and on resume the
		// thread reloads them from the cfg.
		if (this.request == null) {
			this.reset();

			this.status = Status.DOWNLOADING;

			this.request = new HttpGet(this.url);
			this.thread = new DownloadThread(this);
			this.thread.start();

			// A zero delay makes the first monitor tick run as soon as the handler's queue reaches
			// it.
			this.handler.postDelayed(this.monitor, 0);
		}
	}

	/**
	 * The temp and cfg files are kept, so a later start can resume from them.
	 */
	public final void stop() {
		abort();
		this.status = Status.STOPPED;
		this.retryCount = 0;
	}

	/**
	 * Unlike stop, this deletes the partial files, so the next start begins at zero.
	 */
	public final void cancel() {
		this.abort();
		this.status = Status.NONE;
		this.deleteFiles();
	}
}
