package com.velvilix.videomaster;

/**
 * Runs only if preparation has not finished in time. The prepared listener removes it from the
 * handler.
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
         		activity.setControlsEnabled(false);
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
