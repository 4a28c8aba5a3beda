/*
 * Centre overlay for seeking: a text label plus an icon that points backward or forward relative
 * to the position recorded by init. Its progress bar is hidden once inflated but still tracks the
 * value. init must follow inflation because it uses the child views found in onFinishInflate.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvilix.videomaster.R;

public class VodCenterProgressWithTextView extends LinearLayout {

	
	private ImageView mImageView = null;
	
	private TextView mTextView = null;
	
	private ProgressBar mProgressBar = null;
	
	private int mInitProgress = 0;
	

	public VodCenterProgressWithTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VodCenterProgressWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodCenterProgressWithTextView(Context context) {
		super(context);
	}

    public void  init(int  initProgress
        ,int max
        ,String text)
    {	
    	// Baseline for choosing the seek direction icon in setProgress.
    	mInitProgress = initProgress;
    	
    	mProgressBar.setMax(max);
    	mProgressBar.setProgress(initProgress);
    	
    	mTextView.setText(text);
    }
	
	protected void onFinishInflate()
	{
		mImageView = (ImageView)this.findViewById(R.id.vod_center_progress_img);
		
		mTextView = (TextView)this.findViewById(R.id.vod_center_progress_text);
		
		mProgressBar = (ProgressBar)this.findViewById(R.id.vod_center_progress_bar);	
		
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void setImageResource(int resId)
	{  
    	// Any icon set here is replaced by the next setProgress call.
    	mImageView.setBackgroundResource(resId); 
	}
	
    public void setProgress(int progress)
    {  	
    	mProgressBar.setProgress(progress); 	
    	
    	// The comparison is against the init value, not the previous call: with init 50, 40 shows
    	// rewind, and 50 or 60 shows forward.
    	if(progress < mInitProgress)
    	{
    		mImageView.setBackgroundResource(R.drawable.vod_player_center_seek_rewind);
    	}
    	else
    	{
    		mImageView.setBackgroundResource(R.drawable.vod_player_center_seek_forward);
    	}	
    	
    }
    
    public void  setText(String text)
    {
    	mTextView.setText(text);
    }
    
}
