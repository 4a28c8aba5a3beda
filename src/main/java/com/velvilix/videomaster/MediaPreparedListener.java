/*
 * Runs once the player is prepared. It cancels any pending timeoutTask and picks the start
 * position: 0 when switching episodes, otherwise a one-shot pausePosition if set, otherwise the
 * current episode's saved position. It then records duration and video size, seeks, saves the
 * position and posts message 77893, which MessageHandler handles to finish the first-loading view.
 */
package com.velvilix.videomaster;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener 
{
	final VodPlayActivity activity;

	MediaPreparedListener(VodPlayActivity activity)					
	{
		this.activity = activity;
	}
			
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if(BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "mOnPreparedListener : onPrepared , mp = " + mp);   
		            	
        	activity.handler.removeCallbacks(activity.timeoutTask);
      
        	//reset
        	activity.isPendingPrepare = false;
        	
			if (activity.isSwitchingEpisode)
			{
				activity.isSwitchingEpisode = false;
				
	        	// 从头播放
	        	activity.playPosition = 0;
			}
			else
			{
				if (activity.pausePosition != null)
				{
					activity.playPosition = activity.pausePosition;
					//清除跳转
					activity.pausePosition = null;
				}
				else
				{
		        	// 读取记录的播放点
		        	activity.playPosition = activity.getSavedPlayPosition(activity.playerParams.getCurrentEpisode());
				}
			}
        	
        	if (mp != null)
        	{
	        	activity.videoDuration = mp.getDuration();
	        	if (activity.videoDuration == 0)
	        	{
	            	Log.e(VodPlayActivity.TAG, "mVideoDuration == 0");
	        	}
        	}
        	else
        	{
            	Log.e(VodPlayActivity.TAG, "mp is null in mOnPreparedListener");
        	}
        
        	//video total length
        	activity.playerParams.getCurrentEpisode().mDuration = activity.videoDuration;
        	
	        //处理已播选项的跳转
        	if (activity.playPosition == activity.playerParams.getCurrentEpisode().mDuration || activity.playPosition < 1000)
			{
        		//结尾播放完毕，从头开始重播
        		activity.playPosition = 0;
			}
        
        	// 记录播放屏幕大小
        	activity.videoWidth = mp.getVideoWidth();
        	activity.videoHeight = mp.getVideoHeight();
        	activity.changeScreenScale(activity.scaleMode);
        
        	// With position 0 no seek is issued.
        	if (activity.playPosition > 0)
        	{
        		activity.seekTo(activity.playPosition);
        	}
			
			activity.playerView.setBottomBarLock(false,activity.playerParams);
			activity.startPlayer(false);
			activity.pausePlayer(false);
			
        	// 记录播放位置
        	activity.savePlayPosition(activity.playerParams.getCurrentEpisode());         	
       	
		activity.handler.sendEmptyMessage(77893);
	}
}
