/*
 * Applies volume seek bar changes to the music stream and the mute icon, and keeps control-bar
 * auto-hide off while the bar is touched. Only changes with fromUser false reach the audio stream.
 */
package com.velvilix.videomaster;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.widget.SeekBar;

final class VolumeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
{
	final VodPlayActivity activity;

	VolumeSeekBarChangeListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{
		
		if( BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "VerticalSeekBar onProgressChanged fromUser "+fromUser+" progress "+progress);
		// 用户未拖动
		if (!fromUser)
		{
			// Progress is scaled from 0..MAX_VOLUME to the stream's range and rounded: with a
			// stream max of 15, progress at half of MAX_VOLUME sets 8. Flags 0 set the volume
			// without showing the system volume UI.
			AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			if (am == null)
			{
				return;
			}

			// 获取最大音量
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// 改变音量的值
			am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(maxVolume * ((float) progress / VodPlayActivity.MAX_VOLUME)),0);
		
			activity.mCurVolume = progress;
			if(activity.mCurVolume <= 0) 
			{
				activity.playerView.setVolBtnBgSilence(true);
			}
			else
			{
				activity.playerView.setVolBtnBgSilence(false);
			}
			
			// The volume is remembered only while isMuteToggling is false.
			if (!activity.isMuteToggling)
			{
				activity.setPreVolume(progress);
			}
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		activity.playerView.autoHideControlBar(false);
		if( BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "VerticalSeekBar onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if (activity.mediaPlayer != null)
		{
        	// Auto-hide resumes only when a player exists and playback is not paused. Otherwise
        	// the bar stays shown, since onStartTrackingTouch turned auto-hide off.
        	if (!activity.isPaused)
        	{
        		activity.playerView.autoHideControlBar(true);
        	}
		}

		if( BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "VerticalSeekBar onStopTrackingTouch");
	}
}
