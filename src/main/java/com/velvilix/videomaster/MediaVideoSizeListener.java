/*
 * Receives video size changes and only logs them in debug builds. Screen scaling uses the size
 * read in MediaPreparedListener.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener 
{
		final VodPlayActivity activity;

	 	MediaVideoSizeListener(VodPlayActivity activity)
		{
			this.activity = activity;
		}

	    @Override
	    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	    {
        	if(BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onVideoSizeChanged : mp = " + mp + " , width = " + width + " , height = " + height);
	    }		
}
