/*
 * Loading indicator panel with a hint label, shown and hidden with animations. Visibility itself
 * is the state, so a repeated show or hide call does nothing.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilix.videomaster.R;

public class VodNotifyLoadingCircle extends LinearLayout
{
	public static final String TAG = VodNotifyLoadingCircle.class.getSimpleName();
	
	private TextView mProHint;

	public VodNotifyLoadingCircle(Context context)
	{
		super(context);
	}

	public VodNotifyLoadingCircle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VodNotifyLoadingCircle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		mProHint = (TextView) findViewById(R.id.unified_loading_view_text);
	}

	public boolean isShowing()
	{
		return getVisibility() == View.VISIBLE;
	}

	public void show()
	{
		// The guard keeps a second show from restarting the enter animation.
		if(!isShowing())
		{
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
			setVisibility(View.VISIBLE);
		}
	}
	
	public void setProHintStr(String pro)
	{
		// Needs onFinishInflate to have found the label; otherwise mProHint is null.
		mProHint.setText(pro);
	}

	public void hide()
	{
		if (isShowing())
		{
			// The view turns GONE first, and the hide animation is then started on it.
			setVisibility(View.GONE);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
		}
	}
}
