package com.velvilix.videomaster;

/**
 * Finishes the first loading once the media is prepared: starts (then pauses again if the state
 * says so) and hides the loading views.
 */
final class PlayPrepareTimeoutTask implements Runnable
{
	final VodPlayActivity activity;

	PlayPrepareTimeoutTask(VodPlayActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public void run() 
    { 
    	// 网络对话框未显示时
    	if(!activity.playerView.isNetworkDialogShowing())
    	{
        	if (activity.playState == PlayState.Play_Prepare_Start || activity.playState == PlayState.Play_Prepare_Pause)
        	{
         		activity.startPlayer(false);
         		if(activity.playState == PlayState.Play_Prepare_Pause)
         		{
        			activity.pausePlayer(false);
         		}
        	}
    	}  	
    	// The loading views are hidden even when the network dialog is showing.
    	activity.playerView.hideFirstLoading();
    	activity.playerView.hideCircleLoading();
    }
}
