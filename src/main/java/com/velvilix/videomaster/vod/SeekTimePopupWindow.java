/*
 * Small popup that shows a seek-time label over the player. The constructor inflates the layout
 * and sets the window up to take touches. A touch outside it dismisses it through
 * SeekTimeTouchListener. The content is measured once, so callers can read its size with
 * getContentWidth and getContentHeight before choosing where to show it; setTimeText then updates
 * the label.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvilix.videomaster.R;

public class SeekTimePopupWindow extends PopupWindow {

	private static final String CLASS_TAG = SeekTimePopupWindow.class.getSimpleName();

	private View contentView = null;

	private LayoutInflater inflater = null;
	
	private Drawable background = null; 
	
	private TextView timeText = null;
	
	public SeekTimePopupWindow(Context context) {
		super(context);
		// With a null context no inflater is obtained, and the content views stay null.
		if (context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if (inflater != null) {
			contentView = inflater.inflate(R.layout.vod_popup_seek_time_window, null);
			timeText = (TextView) contentView.findViewById(R.id.vod_popup_seek_time_text);
		}

		if (this.background == null) {  
			setBackgroundDrawable(new BitmapDrawable());  
		} else {  
			setBackgroundDrawable(background);  
		}  
		setTouchable(true);
		// Outside-touchable lets the window receive ACTION_OUTSIDE events, which the interceptor
		// set below turns into dismiss().
		setOutsideTouchable(true);
		setFocusable(true);

		setTouchInterceptor(new SeekTimeTouchListener(this));

		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Measuring here gives the content a size that callers can read before the popup is ever
		// shown.
		this.contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setContentView(this.contentView);
	}

	public final void setTimeText(String text)
	{
		if(timeText != null)
			timeText.setText(text);
	}
	
	/**
	 * Sizes come from the measure call in the constructor, or 0 when no content view was inflated.
	 */
	public final int getContentWidth()
	{
		return contentView!=null?contentView.getMeasuredWidth():0;
	}
	
	public final int getContentHeight()
	{
		return contentView!=null?contentView.getMeasuredHeight():0;
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		
		super.showAtLocation(parent, gravity, x, y);
	}

}
