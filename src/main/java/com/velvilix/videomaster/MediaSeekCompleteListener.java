/*
 * After a seek finishes, hides the circle loading and resumes control-bar auto-hide unless the
 * network dialog is showing. It also clears isSeeking, which the seek bar and the horizontal swipe
 * set.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener 
{
	final VodPlayActivity activity;

	MediaSeekCompleteListener(VodPlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onSeekComplete : mp = " + mp);
		if (!activity.playerView.isNetworkDialogShowing())
		{
			activity.playerView.autoHideControlBar(true);
		}
	    if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "onSeekComplete");

        activity.playerView.hideCircleLoading();
        activity.isSeeking = false;
    }		
}
