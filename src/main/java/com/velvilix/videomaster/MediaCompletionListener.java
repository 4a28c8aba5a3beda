/*
 * When an episode finishes, sets its play position to its full duration and saves it unless logged
 * out. It then moves to the next episode and, unless logged out, starts playback.
 * MediaPreparedListener turns a position equal to the duration into 0, so a finished episode
 * restarts from the beginning next time.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

import com.velvilix.videomaster.vod.EpisodeInfo;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener 
{
	final VodPlayActivity activity;

	MediaCompletionListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{		
		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onCompletion");
		
		// Captured before playNextEpisode, so the save below refers to the episode that just
		// ended.
		EpisodeInfo curEpisodeInfo = activity.playerParams.getCurrentEpisode();
        // 播放完成后，保存播放进度.
        curEpisodeInfo.mCurPlayPos = activity.playerParams.getCurrentEpisode().mDuration;
        activity.playPosition = curEpisodeInfo.mDuration; 

		if (!activity.isLogout && activity.playerParams != null)
		{
			activity.savePlayPosition(curEpisodeInfo);
		}
		
		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "curEpisodeInfo.mHaveNext " + curEpisodeInfo.mHaveNext);
		
		activity.playNextEpisode();
		
		if (!activity.isLogout)
		{
			if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "OnCompletion isLogout " + activity.isLogout);
			if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "OnCompletion isPlaying " + activity.isPlaying());
			
			activity.startPlayer(false);
		}
	}	
}
