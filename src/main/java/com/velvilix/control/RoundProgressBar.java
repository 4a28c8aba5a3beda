/*
 * Draws a ring progress indicator: a full gray ring, then a blue arc that starts at the top and
 * sweeps clockwise in proportion to progress. The stroke width scales with the view's size.
 */
package com.velvilix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：灰色圆环上用蓝色圆弧画出0到100的进度
 */
public class RoundProgressBar extends View
{
    private int progress;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The STROKE style makes drawArc draw outlines instead of filled wedges.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // For a 100x100 view the stroke is 10 and the oval is inset 10 on each side, which leaves
        // room for the half of the stroke that lies outside the path.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // -90 puts the start at twelve o'clock, and dividing by 100f keeps the fraction, so
        // progress 33 sweeps 118.8 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
