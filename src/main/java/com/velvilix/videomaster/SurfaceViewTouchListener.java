/*
 * Turns gestures on the video surface into seek, brightness and volume changes. onGestureStart
 * hides the control bar, reads the screen size and, per gesture type, records a starting value and
 * a step per pixel. The scroll callbacks add the scaled finger distance to that value, clamp it
 * and push it to the view. onGestureEnd performs the pending seek and hides the center progress
 * view. Single taps toggle the control bar. Every gesture callback returns early under either lock
 * state, and a gesture start under the lock button only toggles the bar.
 */
package com.velvilix.videomaster;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.velvilix.videomaster.vod.TouchGestureCallback;
import com.velvilix.videomaster.vod.TouchListenerProxy;
import com.velvilix.videomaster.vod.VodCenterProgressView;
import com.velvilix.videomaster.vod.VodPlayerView;

final class SurfaceViewTouchListener implements TouchGestureCallback 
{
	private float screenWidth;

	private float screenHeight;

	final VodPlayActivity activity;

	/**
	 * Seek target in ms, taken from the player at gesture start. A value of -1 means no snapshot,
	 * which blocks horizontal scrolls and the final seek.
	 */
	private int seekProgress;

	private int seekDuration;

	/**
	 * A value of 0 marks brightness as not yet read. Scrolls clamp it to 1..255, so after the
	 * first left-side gesture it is never read again and later gestures continue from the stored
	 * value.
	 */
	private float brightness;

	private float maxVolume;

	private float currentVolume;

	private float seekStepPerPixel;

	private float volumeStepPerPixel;

	private float brightnessStepPerPixel;

	/**
	 * Its null state triggers computing maxVolume and volumeStepPerPixel on the first right-side
	 * gesture; both then stay fixed.
	 */
	private AudioManager audioManager;

	SurfaceViewTouchListener(VodPlayActivity activity)
	{
		this.activity = activity;
		seekProgress = -1;
		seekDuration = -1;
		brightness = 0;
		maxVolume = 0;
		currentVolume = 0;
		seekStepPerPixel = 0;
		volumeStepPerPixel = 0;
		brightnessStepPerPixel = 0;
		audioManager = null;
	}

    @Override
    public void onDoubleTap() 
    {
        if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "surface on double tap");
    }

    @Override
    public void onSingleTap() 
    {   
        if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "surface on single tap");
        if (activity.playerView != null)
        {
        	activity.playerView.switchControlBarVisibleAutoHide();
        }
    }

    @Override
    public void onGestureStart(TouchListenerProxy.TouchOperateType which) 
    {
        if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "surface on gesture start");
        
        if (activity.playerView == null)
        {
            return;
        }

        // 如果底部播放条处于加锁状态，点击时只显示播放条(可自动隐藏)
        if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton)
        {
        	activity.playerView.switchControlBarVisibleAutoHide();
            return;
        }
        else if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockBottomBar)
        {
        	// bottom bar locked
        	return;
        }
        
        // 拖动手势开始时，立即隐藏底部播放条
        activity.playerView.hideControlBar(false);
        
    	// Screen size is re-read at every gesture start, but the brightness and volume steps use
    	// it only on their first gesture.
    	screenHeight = activity.getScreenHeight(activity);
    	screenWidth = activity.getScreenWidth(activity);
        
    	if (which == TouchListenerProxy.TouchOperateType.touch_moveHorizontal) 
        {
        	seekProgress = -1;
        	seekDuration = -1;
        	
        	// Set before the player is read, so progress ticks pass -1 during the swipe;
        	// MediaSeekCompleteListener clears it.
        	activity.isSeeking = true;
        	
        	if (activity.mediaPlayer != null)
        	{
        		try
        		{
        			seekProgress = activity.mediaPlayer.getCurrentPosition();
        			seekDuration = activity.mediaPlayer.getDuration();
        			
        			// A full-width swipe spans one fifth of the duration: 3600000 ms over 1920 px
        			// gives 375 ms per pixel.
        			seekStepPerPixel = seekDuration * 0.2f / screenWidth;
        			// 显示带文字的进度视图
					activity.playerView.showCenterProgressWithTextView(seekProgress, seekDuration);
        		}
        		catch (Exception e)
        		{
        			// A failure while reading the player leaves seekDuration at -1, so the rest of
        			// this swipe is ignored.
        			e.printStackTrace();
        		}
        	}
        }
        else if (which == TouchListenerProxy.TouchOperateType.touch_moveVerticalLeft)
        {
        	// brightness
        	if (brightness == 0)
        	{
        		brightness = VodPlayActivity.getBrightness(activity);
        		// A swipe over the full screen height spans the whole 0..255 range.
        		brightnessStepPerPixel = 255.f/screenHeight;
        		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "SurfaceViewTouchListener " +
        				"mBrightnessStepPerPix:" + brightnessStepPerPixel );
        	}	
			activity.playerView.showCenterProgressView
				(VodCenterProgressView.CenterProgressType.CenterProgress_Brightness, (int)brightness, 255);
			if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG,"Brightness init: "+ brightness );  
        }
        else if (which == TouchListenerProxy.TouchOperateType.touch_moveVerticalRight)
        {
        	// Audio
        	if (audioManager == null)
    		{
    			audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        		volumeStepPerPixel = maxVolume/screenHeight;
				if (BuildConfig.DEBUG)
				{
					Log.d(VodPlayActivity.TAG, "SurfaceViewTouchListener " + "mVolumeStepPerPix:"
							+ volumeStepPerPixel);
				}
        	}
    		// Re-read at every right-side gesture. mCurVolume is the stream's share of MAX_VOLUME,
    		// so 7 of 15 maps to 7/15 of it.
    		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			activity.mCurVolume = (int) ((currentVolume / maxVolume) * VodPlayActivity.MAX_VOLUME);
    		
        	activity.playerView.showCenterProgressView
        		(VodCenterProgressView.CenterProgressType.CenterProgress_Volume, activity.mCurVolume, VodPlayActivity.MAX_VOLUME);
			if (BuildConfig.DEBUG)
			{
				Log.d(VodPlayActivity.TAG, "Audio init: cur " + currentVolume + " max "
						+ maxVolume);
			}
        }
    }

    @Override
    public void onGestureEnd(TouchListenerProxy.TouchOperateType which) 
    {
        if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "surface on gesture end");
        
        // 播放条处于加锁状态时不响应
        if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton)
        {                
            return;
        }
        else if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockBottomBar)
        {
        	// bottom bar locked
        	return;
        }

    	// 如果没有处于拖动操作状态，直接返回，不响应
        if (!activity.playerView.isCenterProgressViewShown())
        {
        	return;
        }
        else
        {
            if (which == TouchListenerProxy.TouchOperateType.touch_moveHorizontal) 
            {
            	// Seeks only if the start snapshot succeeded. Brightness and volume were already
            	// applied during scrolling, so their branches have nothing to do.
            	if (seekProgress != -1 && seekDuration != -1)
            	{
            		activity.seekTo(seekProgress);
            	}
            }
            else if (which == TouchListenerProxy.TouchOperateType.touch_moveVerticalLeft)
            {
            }
            else if (which == TouchListenerProxy.TouchOperateType.touch_moveVerticalRight)
            {
            }
            
			activity.playerView.hideCenterProgressView();
        }
    }

    @Override
    public void onHorizontalScroll(float motionX, float downX) 
    {
        if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton)
        {
            // Lock
            return;
        }
        else if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockBottomBar)
        {
        	// bottom bar locked
        	return;
        }
        
        if (seekProgress == -1 || seekDuration == -1)
        {
        	return;
        }

		// 根据距离调整seek时间
        float delta = (motionX - downX) * seekStepPerPixel;
		if (BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "SurfaceViewTouchListener delta : " + delta);
		// Each call adds (motionX − downX) × seekStepPerPixel, and the float sum is narrowed to
		// int: 1000 + 37.9 becomes 1037.
		seekProgress += delta;
        
        // 到头或到尾后，不再进度条变化
        if (seekProgress < 0)
        {
        	seekProgress = 0;
        }
        
        if (seekProgress > seekDuration)
        {
        	seekProgress = seekDuration;
        }
		
        activity.playerView.updateCenterProgressWithText(seekProgress);
    }

    @Override
    public void onLeftVerticalScroll(float motionY, float downY) 
    {        
        if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton)
        {
            // Lock
            return;
        }
        else if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockBottomBar)
        {
        	// bottom bar locked
        	return;
        }
        
        // 设置屏幕亮度
        brightness += (downY - motionY) * brightnessStepPerPixel;
        // Moving the finger up (motionY below downY) raises brightness, which is kept within
        // 1..255 before it is applied.
        if( brightness < 1.f ) 
		{
			brightness = 1;
		}
		
		if( brightness > 255.f )
		{
			brightness = 255;
		}
		VodPlayActivity.setBrightness((int)brightness, activity);
			
		// Brightness 128 shows as 50 percent.
		int percent = (int)(brightness /255 * 100);
		int percentFinal = (percent <= 100) ? percent : 100;

		activity.playerView.updateCenterProgressView(percentFinal,R.drawable.vod_player_center_brightness);
    }

    @Override
    public void onRightVerticalScroll(float motionY, float downY) 
    {        
        if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton)
        {
            // Lock
            return;
        }
        else if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockBottomBar)
        {
        	// bottom bar locked
        	return;
        }

		// 调整声音的大小
        currentVolume += (downY - motionY) * volumeStepPerPixel;
        
        // Upward movement raises the volume, which is clamped to 0..maxVolume.
        if( currentVolume < 0 )
        {
        	currentVolume = 0;
        }
        
        if( currentVolume > maxVolume )
        {
        	currentVolume = maxVolume;
        }
    	// Only mCurVolume and the view change here; this method does not set the audio stream.
    	activity.mCurVolume = (int) ((currentVolume / maxVolume) * VodPlayActivity.MAX_VOLUME);   
        activity.playerView.setVolProgress(activity.mCurVolume);
        if(activity.mCurVolume>0)
        {
        	activity.playerView.updateCenterProgressView(activity.mCurVolume,R.drawable.vod_player_center_vol);       	
        }
        else
        {
        	activity.playerView.updateCenterProgressView(activity.mCurVolume,R.drawable.vod_player_center_vol_silence);       	
        }
        
        if( BuildConfig.DEBUG) Log.d(VodPlayActivity.TAG, "Audio mCurAudio : "+currentVolume);
    }	
}
