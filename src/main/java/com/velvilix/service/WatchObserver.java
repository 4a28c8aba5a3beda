/*
 * Forwards each named FileObserver event on one path to every listener of FileWatcherManager, with
 * the name joined to the watched directory.
 */
package com.velvilix.service;

import android.os.FileObserver;

import java.io.File;
import java.util.Iterator;

final class WatchObserver extends FileObserver {

	private String rootPath = "";
	final FileWatcherManager manager;

	public WatchObserver(FileWatcherManager manager, String path, int mask,
			boolean isDirectory) {
		super(path, mask);
		this.manager = manager;
		if (isDirectory) {
			// For a watched file rootPath stays empty, so names arrive as a separator plus name;
			// for /sdcard/Movies and a.mp4 the path is /sdcard/Movies/a.mp4.
			this.rootPath = path;
		}
	}

	@Override
	public final void onEvent(int event, String path) {
		if (path != null) {
			synchronized (manager.listeners) {
				Iterator ite = manager.listeners.iterator();
				while (ite.hasNext()) {
					FileEventListener listener = (FileEventListener) ite.next();
					listener.onFileEvent(event, rootPath + File.separator
							+ path);
				}
			}
		}
	}
}
