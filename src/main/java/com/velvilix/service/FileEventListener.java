/*
 * Receives a raw FileObserver event mask and the full path it concerns.
 */
package com.velvilix.service;

public interface FileEventListener {

	void onFileEvent(int event, String path);
}
