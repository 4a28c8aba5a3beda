/*
 * Centre overlay that shows a volume or brightness level as an icon plus a progress bar.
 * onFinishInflate finds both child views, and init fixes the type and range. setProgress swaps the
 * icon for the type before updating the bar.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velvilix.videomaster.R;

public class VodCenterProgressView extends LinearLayout {
	
	public static enum CenterProgressType {
		
		CenterProgress_Volume, 
		
		CenterProgress_Brightness
	};
	
	
	private ImageView mImageView = null;
	
	private ProgressBar mProgressBar = null;
	
	private CenterProgressType mType;

	public VodCenterProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VodCenterProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodCenterProgressView(Context context) {
		super(context);
	}


    public void  init(
    	CenterProgressType type
        ,int  initProgress
        ,int max)
    {	
    	// init must run before setProgress, since switching on a still-null mType throws
    	// NullPointerException.
    	mType = type;
    	
    	mProgressBar.setMax(max);
    	
    	mProgressBar.setProgress(initProgress);
    }
	
	protected void onFinishInflate()
	{
		// The children exist only when the view is inflated from a layout with these ids; when the
		// view is built in code, the fields stay null.
		mImageView = (ImageView)this.findViewById(R.id.vod_center_progress_img);
		
		mProgressBar = (ProgressBar)this.findViewById(R.id.vod_center_progress_bar);		
	}
	
    /**
     * 设置进度
     * 
     * @param value 设置数值
     */
    public void setProgress(int value)
    {   	
    	switch (mType)
		{
			case CenterProgress_Volume:
			{
			    // Zero or a negative value shows the muted volume icon.
			    if (value > 0)
			    {
				mImageView.setBackgroundResource(R.drawable.vod_player_center_vol);
			    }
			    else
			    {
				mImageView.setBackgroundResource(R.drawable.vod_player_center_vol_silence);
			    }
			    break;
			}
			case CenterProgress_Brightness:
			{
				mImageView.setBackgroundResource(R.drawable.vod_player_center_brightness);
				break;
			}
		}
    	
    	mProgressBar.setProgress(value);
    }
    
}
