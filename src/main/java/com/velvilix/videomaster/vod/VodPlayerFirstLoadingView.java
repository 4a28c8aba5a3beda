/*
 * First-load screen for the player with a title, back button, centre text, progress bar and
 * percentage label. Reported load progress is stored in mCurPercent. A runnable posted on this
 * view walks the shown percentage, mTempPercent, up to it in small steps, so the label counts up
 * instead of jumping. Progress of 100 or more is shown at once. setProgressBarVisible switches
 * between the progress pair and the centre text.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.videomaster.R;

public class VodPlayerFirstLoadingView extends RelativeLayout implements
		View.OnClickListener {
	
	private static long LOADING_MINIMUM_TIME = 1000;

	static long LOADING_UPDATE_INTEVAL = 15;

	/**
	 * With long division, 1000/15 is 66 and 100/66 is 1, so the label rises one percent per 15 ms
	 * tick, about 1.5 s from 0 to 100.
	 */
	static long LOADING_UPDATE_INCREATMENT = 100
			/ (LOADING_MINIMUM_TIME / LOADING_UPDATE_INTEVAL);

	private TextView mCenterTextView = null;

	private View mProgressBar = null;

	private View mBackBtn = null;

	private TextView mTitleTextView = null;

	private TextView mPercentTextView = null;

	LoadingInfoListener mLoadingInfoListener = null;
	
	int mCurPercent = 0;
	
	int mTempPercent = 0;
	
	public VodPlayerFirstLoadingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public VodPlayerFirstLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodPlayerFirstLoadingView(Context context) {
		super(context);
	}

	/**
	 * 初始化
	 */
	public void init(LoadingInfoListener loadingInfoListener) {
		mLoadingInfoListener = loadingInfoListener;
		mCurPercent = 0;
		mTempPercent = 0;
	}

	/**
	 * 是否显示进度条
	 */
	public boolean isProgressBarVisible() {
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 点击View
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vod_player_first_loading_btn_back:

			if (mLoadingInfoListener != null)


			break;
		}
	}

	/**
	 * 创建View
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mCenterTextView = (TextView) findViewById(R.id.vod_player_first_loading_center_text);

		mProgressBar = findViewById(R.id.vod_player_first_loading_progress_bar);

		mBackBtn = findViewById(R.id.vod_player_first_loading_btn_back);

		mBackBtn.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.vod_player_first_loading_title);

		mPercentTextView = (TextView) findViewById(R.id.vod_player_first_loading_percent_txt);

	}

	/**
	 * 设置Title文本
	 */
	public void setTitleText(CharSequence text) {
		mTitleTextView.setText(text);
	}

	/**
	 * 显示中间文本
	 */
	public void showCenterText(CharSequence text) {
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterTextView.setText(text);
	}

	/**
	 * 设置缓冲进度条
	 */
	public void setLoadingProgress(int progress) {
		
        // Progress only grows: a value not above the last one is ignored, and init is the only
        // reset.
        if(progress > mCurPercent)
        {
            mCurPercent = progress;
            
        	// Only keep one runnable in event queue.
            removeCallbacks(updateLoadPercentRunnable);
            if(mCurPercent < 100)
            {
        	    post(updateLoadPercentRunnable);
            }
            else
            {
        	    // At 100 or more the pending animation is dropped and the final value is shown
        	    // directly, clamped to 100%.
        	    setPercent(mCurPercent);
            }
        }
		
	}
	
	class LoadingProgressRunnable implements Runnable
	{

		@Override
		public void run() {
			// Each tick steps toward the target and reposts while below 100. Once it reaches the
			// target, the next tick finds nothing to do and the chain ends; for example, target 30
			// from 28 shows 29, then 30, then stops.
			if(mTempPercent < mCurPercent)
			{
				mTempPercent += LOADING_UPDATE_INCREATMENT;
				
				if(mTempPercent > mCurPercent)
				{
					mTempPercent = mCurPercent;
				}
				
				setPercent(mTempPercent);
				
				if(mTempPercent < 100)
					postDelayed(this, LOADING_UPDATE_INTEVAL);
			}
		}
		
	}
	
	Runnable updateLoadPercentRunnable = new LoadingProgressRunnable();
	
	final void setPercent(int percent)
	{
		if(percent<0)
		{
			percent = 0;
		}
		if(percent > 100)
		{
			percent = 100;
		}
		
		// Clamped to 0..100 and shown as, for example, 42%.
		String percentStr = String.format("%1$d%%", percent);
        mPercentTextView.setText(percentStr);
	}

	/**
	 * 设置缓冲进度条是否可视
	 * 
	 * @param visible 是否可视
	 */
	public void setProgressBarVisible(boolean visible) {
		if (visible) {
			mProgressBar.setVisibility(View.VISIBLE);
			mPercentTextView.setVisibility(View.VISIBLE);
			mCenterTextView.setVisibility(View.GONE);
			
		} else {
			mProgressBar.setVisibility(View.GONE);
			mPercentTextView.setVisibility(View.GONE);
			mCenterTextView.setVisibility(View.VISIBLE);
		}
	}

}
