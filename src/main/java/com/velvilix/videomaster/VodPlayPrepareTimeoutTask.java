/*
 * When run, reports a prepare-timeout play error to the playback activity through handlePlayError.
 */
package com.velvilix.videomaster;

final class VodPlayPrepareTimeoutTask implements Runnable
{
	final VodPlayActivity activity;
	
	VodPlayPrepareTimeoutTask(VodPlayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.handlePlayError(R.string.vod_toast_prepare_time_out);
	}
}
