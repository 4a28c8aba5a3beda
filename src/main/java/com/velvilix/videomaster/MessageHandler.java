/*
 * Dispatches messages posted to the activity's handler by numeric code, on the handler's looper
 * thread. New episode parameters refresh the title and list and start preparing a source. Failures
 * unlock the bar and show a toast or play error. Progress ticks update playPosition and the
 * progress view, and the prepared code sent by MediaPreparedListener finishes the first-loading
 * view.
 */
package com.velvilix.videomaster;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velvilix.videomaster.vod.VodPlayerParams;

final class MessageHandler implements Handler.Callback 
{
	final VodPlayActivity activity;

	MessageHandler(VodPlayActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean handleMessage(Message msg) 
    {
        switch (msg.what) 
        {
	        // 更新彩集信息
	        case 77895:
	        {
	        	// Messages whose obj is not a VodPlayerParams are dropped without effect.
	        	if (msg.obj instanceof VodPlayerParams)
	        	{
	        		activity.playerParams = (VodPlayerParams) msg.obj;
	        		  	
	        		// 更新title
	        		activity.playerView.initTitle(activity.playerParams);
	        		
	        		// 通知更新彩集列表的当前播放项目
	        		if (activity.currentUrl != null && activity.playerParams.getCurrentEpisode() != null)
	        		{
	        			// The episode list is refreshed only when the playing URL changes; if
	        			// currentUrl is null it stays null and no refresh happens here.
	        			if (!activity.currentUrl.equals(activity.playerParams.getCurrentEpisode().mUrl))
	        			{
			        		activity.currentUrl = activity.playerParams.getCurrentEpisode().mUrl;
			        		activity.episodeAdapter.notifyDataSetChanged();
	        			}
	        		}
	        		
	        		// 隐藏彩集加载动画
	        		activity.playerView.hideCircleLoading();
	        		
	        		// 请求URL, 开始播放
	        		activity.prepareSource(null);
	        	}
	        	break;
	        }
	        
	        // 更新彩集失败,获取播放URL失败
	        case 77896:
	        {
	            if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "mHandler msg : HANDLE_MSG_UPDATE_EPISODE_FAILED");
	            
	            activity.playerView.setBottomBarLock(false, activity.playerParams);
	            activity.playerView.hideCircleLoading();
	        	activity.showToast(R.string.vod_toast_url_error, Toast.LENGTH_LONG);
	        	break;
	        }
	        
	        // 播放出错
	        case 77894:
	        	// The player is stopped and reset before handlePlayError runs.
	        	activity.stopPlayer();
	            activity.resetPlayer();
	        	activity.handlePlayError(R.string.vod_toast_play_error);
	        	break;
	        	
	        // 更新播放进度
	        case 77892:
	        {
	        	Bundle mBundle = msg.getData();
	        	if (mBundle != null && activity.playerView != null)
	        	{
	        		// The toast test compares the previous playPosition with this tick's progress
	        		// before playPosition is updated, so it fires only on the tick that crosses
	        		// into the last 5000 ms. With duration 600000, a previous position of 594000
	        		// and progress 596000 show it once; the next tick no longer qualifies.
	        		int progress = mBundle.getInt("bundle_key_progress");

	        		// is video complete soon
	        		if (activity.videoDuration - activity.playPosition >= 5000
	        				&& activity.videoDuration - progress < 5000)
	        		{
	        			activity.showToast(R.string.vod_toast_will_complete,
	        					Toast.LENGTH_LONG);
	        		}

	        		// 保存当前播放位置
	        		if (progress > 0)
	        		{
	        			// A progress of 0 or less keeps the previous playPosition.
	        			activity.playPosition = progress;
	        		}

	        		String mTime = mBundle.getString("bundle_key_time");
	        		// Speed defaults to -1 when the bundle has no speed entry.
	        		int mNetSpeed = mBundle.getInt("bundle_key_speed", -1);

	        		// While isSeeking is set by a drag or swipe, -1 is passed in place of
	        		// playPosition.
	        		if (activity.isSeeking)
	        		{
	        			activity.playerView.updateProgress(-1, mTime, mNetSpeed);
	        		}
	        		else
	        		{
	        			activity.playerView.updateProgress(activity.playPosition, mTime, mNetSpeed);
	        		}
	        	}

	        	break;
	        }
	        
	        // MediaPlayer ready to play
	        case 77893:
	        	activity.playerView.mediaPlayerPrepared(activity.playPosition, activity.videoDuration);
	        	activity.playerView.setFirstLoadingLock(false, activity.playerParams);
	        	activity.playerView.setFirstLoadingProgress(100);
	        	
	        	// Elapsed time since the first-loading view appeared, used to keep it visible for
	        	// at least one second.
	        	long timeDelt = System.currentTimeMillis() - activity.playerView.getFirstLoadingStartShowTime();
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED loading show time : " + activity.playerView.getFirstLoadingStartShowTime());
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED current time : " + System.currentTimeMillis());
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED delt : " + timeDelt);
	        	if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED isShown " + activity.playerView.isFirstLoadingShown());
	        	// 首次加载视图至少显示1秒
	        	if (activity.playerView.isFirstLoadingShown() && timeDelt < 1000L)
				{				
					// Remaining time to one second: a view shown 300 ms ago gets a 700 ms delay
					// before loadingFinishTask runs.
					long delT = 1000L - timeDelt;
					activity.handler.postDelayed(activity.loadingFinishTask, delT);
					if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED delayed " + delT);
				}
	        	else
	        	{
					activity.loadingFinishTask.run();
					if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "HANDLE_MSG_MEDIAPLAYER_PREPARED immediate");	        		
	        	}
	        	break; 

	        // 网络操作
	        case 77898:
	        {
	            // arg1 is passed straight to handlePlayError.
	            activity.handlePlayError(msg.arg1);
	            break;
	        }

	        default:
	        	break;
        } 
        // Every message, known or not, is reported as handled.
        return true;
    }
}
