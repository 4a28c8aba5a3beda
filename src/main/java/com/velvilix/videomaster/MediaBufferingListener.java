/*
 * Maps the player's buffering percentage onto the view's secondary progress and shows the speed
 * view until buffering reaches 100 percent. Exceptions are caught and logged, so none leave the
 * callback.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

import com.velvilix.videomaster.player.MediaPlayerProxy;

final class MediaBufferingListener implements MediaPlayer.OnBufferingUpdateListener 
{
	final VodPlayActivity activity;

	MediaBufferingListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{		
		if (mp != null)
		{
			try
			{
        		long duration = mp.getDuration();
        		// Percent becomes a position in milliseconds, and dividing by 100 first truncates:
        		// duration 123456 at 50 percent gives 1234 × 50 = 61700.
        		long newProgress = duration / 100 * percent;
	
		       activity.playerView.updateSecondProgress((int) newProgress);
		
		       if (percent == 100) 
		       {
		    	   activity.playerView.setSpeedViewVisible(false);
		   		}
		       else 
		       {
		    	   activity.playerView.setSpeedViewVisible(true);
		   		} 
			}
			catch (Exception ex)
			{
				if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onBufferingUpdate error " + ex.getMessage());
				if (BuildConfig.DEBUG)
				{
					Log.d(VodPlayActivity.TAG, "MPState " + ((MediaPlayerProxy) mp).getState());
				}
				ex.printStackTrace();
			}
        }
    }		
}
