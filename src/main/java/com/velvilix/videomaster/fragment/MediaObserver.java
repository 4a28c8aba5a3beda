/*
 * Reloads the LocalVideoFragment2 media on every content change, including its own; the Handler
 * binds callbacks to the constructing thread's looper.
 */
package com.velvilix.videomaster.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class MediaObserver extends ContentObserver {
	final LocalVideoFragment2 fragment;

	public MediaObserver(LocalVideoFragment2 localVideoFragment2) {
		super(new Handler());
		this.fragment = localVideoFragment2;
	}

	public final boolean deliverSelfNotifications() {
		return true;
	}

	public final void onChange(boolean flagChange) {
		fragment.loadMedia();
	}
}
