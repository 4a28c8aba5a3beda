/*
 * Posted with a delay by NearbyFragment after a refresh, it hides the finish hint if that hint is
 * still visible.
 */
package com.velvilix.videomaster.fragment;

import android.view.View;

final class HideHintRunnable implements Runnable {
	final NearbyFragment fragment;

	HideHintRunnable(NearbyFragment nearbyFragment) {
		this.fragment = nearbyFragment;
	}

	@Override
	public final void run() {
		if (this.fragment.finishHintLayout.getVisibility() == View.VISIBLE) {
			this.fragment.finishHintLayout.setVisibility(View.GONE);
		}

	}
}
