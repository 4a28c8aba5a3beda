/*
 * SeekBar shown vertically. Width and height are swapped when measuring and sizing, the canvas is
 * rotated for drawing, and touch Y is mapped to progress with the top as the maximum.
 */
package com.velvilix.videomaster.vod;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height maps the base class's horizontal
		// drawing onto the tall view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}
	
	
	  protected synchronized void onMeasure(int widthMeasureSpec,int heightmeasureSpec){
	        super.onMeasure(heightmeasureSpec, widthMeasureSpec);
	        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	    }

	    protected void onSizeChanged(int w,int h,int oldw,int oldh){
	        super.onSizeChanged(h, w, oldh, oldw);
	    }

	    public boolean onTouchEvent(MotionEvent event){

	        if(!isEnabled()){
	            return false;
	        }
	        switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_MOVE:
	        case MotionEvent.ACTION_UP:

	            // Progress runs from bottom to top: with max 100 and height 200, Y=50 gives
	            // 100-25=75.
	            setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
	            break;

	        case MotionEvent.ACTION_CANCEL:

	            break;
	        }
	        return true;
	    }

	    public synchronized void setProgress(int progress){
	        super.setProgress(progress);
	        // Re-running the size-change handler with the current size makes the base class
	        // reposition the thumb for the new progress.
	        onSizeChanged(getWidth(),getHeight(),0,0);
	    }
	
	
}
