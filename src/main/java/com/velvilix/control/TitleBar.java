/*
 * Builds a title bar by inflating its layout into itself and keeping the back, title, option-image
 * and option-text views, which the setters then change directly. The back view is made visible
 * only when a listener is attached to it. One option listener serves both the image and the text.
 */
package com.velvilix.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.videomaster.R;

/**
 * 界面顶部的标题栏：返回、标题、右侧的选项图标或文字，以及图标上的数字提示
 */
public class TitleBar extends RelativeLayout
{
    private TextView backView;

    private TextView titleView;

    private ImageView optionImage;

    private TextView optionText;

    public TitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // With attachToRoot true, the layout's views go under this RelativeLayout, so the
        // findViewById calls below look up the four ids inside that layout.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        backView = (TextView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_text);
        optionImage = (ImageView) findViewById(R.id.tv_option_image);
        optionText = (TextView) findViewById(R.id.tv_option_text);
    }

    public void setTitle(int resId)
    {
        titleView.setText(resId);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * 显示返回，点击关闭所在的界面
     */
    public void openBackView()
    {
        // getContext() is cast to Activity, so this works only when the bar was inflated with an
        // Activity context.
        setBackViewListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setBackViewListener(View.OnClickListener listener)
    {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(listener);
    }

    public void setOptionListener(View.OnClickListener listener)
    {
        optionImage.setOnClickListener(listener);
        optionText.setOnClickListener(listener);
    }

    public void setOptionImage(int resId)
    {
        optionImage.setImageResource(resId);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setOptionImageVisibility(int visibility)
    {
        optionImage.setVisibility(visibility);
    }

    public void setOptionImageEnable(boolean enabled)
    {
        // A disabled ImageView does not deliver clicks to the option listener.
        optionImage.setEnabled(enabled);
    }

    public void setOptionText(String text)
    {
        optionText.setText(text);
    }

    public void setOptionTextVisibility(int visibility)
    {
        optionText.setVisibility(visibility);
    }
}
