/*
 * Turns each child of a LinearLayout into a tab. Every child sends its clicks here, the chosen
 * child carries View's selected state, and changes reach one listener by tag. A click goes through
 * onClick either to onReselect or to select, which moves the selection and fires the callbacks.
 */
package com.velvilix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 一排Tab：布局中的每个子View是一个Tab，以android:tag区分，第一个初始选中。
 * 点击另一个Tab或select()时回调onUnselect（原Tab）和onSelect，点击已选中的Tab时回调onReselect。
 */
public class TabBar extends LinearLayout implements View.OnClickListener
{
    private TabBarListener listener;

    private View selectedView;

    public TabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // This runs once the layout's children exist, so the click listeners are set here and not
        // in the constructor.
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setOnClickListener(this);
        }
        selectedView = getChildAt(0);
        selectedView.setSelected(true);
    }

    public void setTabBarListener(TabBarListener listener)
    {
        this.listener = listener;
    }

    public View getSelectedView()
    {
        return selectedView;
    }

    /**
     * findViewWithTag matches tags with equals, and it also checks this bar itself and any nested
     * descendants.
     */
    public View getTab(String tag)
    {
        return findViewWithTag(tag);
    }

    /**
     * 选中tag的Tab。即使它已选中也回调onSelect：监听者可能拦下过它，页面还没切过去
     */
    public void select(String tag)
    {
        View previous = selectedView;
        selectedView = getTab(tag);
        // The old tab is cleared before the new one is marked, so a tab stays selected when tag
        // names the tab already chosen.
        previous.setSelected(false);
        selectedView.setSelected(true);
        if (previous != selectedView)
        {
            listener.onUnselect((String) previous.getTag());
        }
        listener.onSelect(tag);
    }

    @Override
    public void onClick(View tab)
    {
        if (tab == selectedView)
        {
            listener.onReselect((String) tab.getTag());
        }
        else
        {
            select((String) tab.getTag());
        }
    }
}
