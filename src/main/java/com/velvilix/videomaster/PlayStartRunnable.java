package com.velvilix.videomaster;

import android.util.Log;

/**
 * Wraps startPlayer so it can be posted to a handler.
 */
final class PlayStartRunnable implements Runnable
{
	final VodPlayActivity activity;

	PlayStartRunnable(VodPlayActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public void run() 
    {
        if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "Play_Start");
        
        activity.startPlayer(false);
    }
}
