/*
 * Touch interceptor for SeekTimePopupWindow that dismisses the popup on a touch outside it and
 * consumes that event, letting every other event pass through.
 */
package com.velvilix.videomaster.vod;

import android.view.MotionEvent;
import android.view.View;

final class SeekTimeTouchListener implements android.view.View.OnTouchListener
{

	final SeekTimePopupWindow owner;
	
	SeekTimeTouchListener(SeekTimePopupWindow window)
	{
		owner = window;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		boolean res = false;
		
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE)
		{
			owner.dismiss();
			res = true;
		}
		
	    return res;
	}

}
