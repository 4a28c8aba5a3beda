/*
 * Declares a one-method callback, onDone, with no arguments or result.
 */
package com.velvilix.videomaster;

public interface TaskCallback
{
	void onDone();
}
