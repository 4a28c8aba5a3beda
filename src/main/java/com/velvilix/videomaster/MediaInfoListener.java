/*
 * Reacts to player info events. It sets and clears the activity's isBuffering flag around
 * buffering start and end, and for code 1021 shows a loading percentage. Only buffering start and
 * end return true; every other code, 1021 included, returns false.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaInfoListener implements MediaPlayer.OnInfoListener 
{
	final VodPlayActivity activity;

	MediaInfoListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) 
	{
		boolean ret = false;
		
		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onInfo : mp = " + mp + " , what = " + what + " , extra = " + extra + " mPlayerState = ");

        switch (what)
        {
	        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onInfo : buffering start");
	            activity.isBuffering = true;
	        	ret = true;
	        	break;
	            
	        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onInfo : buffering end");
	            // If the network dialog is open when buffering ends, playback is paused instead of
	            // resuming control-bar auto-hide. The circle loading is hidden in both cases.
	            if (!activity.playerView.isNetworkDialogShowing())
	            {
	            	activity.playerView.autoHideControlBar(true);
	            }
	            else
	            {
	            	activity.pausePlayer(false);
	            }
	            if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onInfo : buffering end");
			    activity.playerView.hideCircleLoading();
	            
	            activity.isBuffering = false;
	            ret = true;
	            if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onInfo : buffering end, before HANDLE_MSG_NETWORK_SLOW");
	            break;
	        // 缓冲百分比
	        case 1021:
	        	if (activity.playerView != null)
	        	{
	        		// The view receives extra plus one, so extra 49 shows 50.
	        		activity.playerView.updateCircleLoadingPercent(R.string.vod_player_notify_loading_text, extra + 1);
	        	}
	        	break;
        }
        
        return ret;
	}		
}
