/*
 * Draws a horizontal usage bar. Each draw fills the whole view gray, then paints blue over it from
 * the left edge to the stored fraction of the width.
 */
package com.velvilix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 存储容量条：灰色底上用蓝色从左画出已用的比例（0到1）
 */
public class CapacityView extends View
{
    private float percent;

    private Paint paint = new Paint();

    public CapacityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCapacityPercent(float percent)
    {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // With width 200 and percent 0.25, the blue part covers x 0 to 50, and the gray drawn
        // first shows through the rest.
        canvas.drawRect(0, 0, getWidth() * percent, getHeight(), paint);
    }
}
