/*
 * Drives seeking from the video seek bar. Touching sets isSeeking and turns off control-bar
 * auto-hide, and dragging moves the thumb preview. Releasing seeks to the bar's progress as a
 * millisecond position.
 */
package com.velvilix.videomaster;

import android.widget.SeekBar;

final class VideoSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
{
	final VodPlayActivity activity;

	VideoSeekBarChangeListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			activity.playerView.updateVideoSeekBarThumb(seekBar, progress);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		activity.isSeeking = true;

		activity.playerView.autoHideControlBar(false);
		
		int progress = seekBar.getProgress();
		activity.playerView.updateVideoSeekBarThumb(seekBar, progress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (activity.playerView == null)
		{
			return;
		}
		
		activity.playerView.autoHideControlBar(true);
		if (activity.mediaPlayer != null)
		{
			int seekTo = seekBar.getProgress();
			// playPosition is updated only when seekTo reports success; MediaSeekCompleteListener
			// clears isSeeking later.
			if (activity.seekTo(seekTo))
			{
				activity.playPosition = seekTo;
			}
		}
		activity.playerView.dimissVideoSeekBarThumb();
	}
}
