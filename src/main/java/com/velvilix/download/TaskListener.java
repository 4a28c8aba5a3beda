/*
 * Callbacks that let a caller follow one HttpTask's progress and its first saved block.
 */
package com.velvilix.download;

public interface TaskListener {

	void onTaskUpdated(HttpTask task);

	void onFirstBlock(HttpTask task);
}
