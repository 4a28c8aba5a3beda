/*
 * Keeps one process-wide FileWatcherManager that maps each watched path to a started WatchObserver
 * and holds the listeners those observers notify. watchPath registers a path at most once and,
 * when asked, descends into every non-hidden subdirectory; stopAll stops and forgets all observers
 * but keeps the listeners.
 */
package com.velvilix.service;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class FileWatcherManager {

	private static FileWatcherManager instance;

	private FileWatcherManager() {
		watchers = new HashMap();
		listeners = new HashSet();
	}

	public static synchronized FileWatcherManager getInstance() {
		if (instance == null) {
			instance = new FileWatcherManager();
		}
		return instance;
	}

	public final synchronized void addListener(FileEventListener listener) {
		listeners.add(listener);
	}

	public final synchronized void watchPath(String path, int mask,
			boolean recursive) {

		// Repeat calls for a watched path do nothing, so callers may request the same directory
		// many times.
		if (watchers.containsKey(path)) {
			return;
		}

		File file = new File(path);
		boolean isdir = file.isDirectory();
		WatchObserver observer = new WatchObserver(this, path, mask, isdir);

		watchers.put(path, observer);

		observer.startWatching();

		if (isdir && recursive) {
			File[] files = file.listFiles();
			// listFiles gives null for an unreadable directory, which ends the walk there.
			for (int i = 0; files != null && i < files.length; i++) {
				if (!files[i].isHidden() && files[i].isDirectory()) {
					watchPath(files[i].getAbsolutePath(), mask, recursive);
				}
			}
		}
	}

	public final synchronized void stopAll() {

		Set keys = watchers.keySet();
		Iterator ite = keys.iterator();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			WatchObserver observer = (WatchObserver) watchers.get(key);
			observer.stopWatching();
		}
		watchers.clear();
	}

	final HashSet listeners;

	private HashMap watchers;

	public final synchronized void removeListener(FileEventListener listener) {
		listeners.remove(listener);
	}

}
