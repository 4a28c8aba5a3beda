/*
 * Keeps a TabBar and a ViewPager in step and tells BaseFragment pages when they are shown or
 * hidden. The constructor places the fragments into the pager's existing child views, installs an
 * adapter that serves those children as pages, and registers itself as the bar's listener.
 * Selections reported by the bar reach onSelect, which asks the TabSelectionListener, calls onShow
 * and moves the pager. Swipes reach onPageSelected and go back through selectTab. setListener must
 * be called before the first selection, because onSelect uses the listener without a null check.
 */
package com.velvilix.uibase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velvilix.control.TabBar;
import com.velvilix.control.TabBarListener;

import java.util.ArrayList;

/**
 * 用于TabBar和ViewPager的联动控制。
 * <p/>
 * 实现了Tab点击时，ViewPager相应界面的切换功能。
 * 
 */
public final class TabController implements TabBarListener
{
    private TabBar tabBar;

    private ViewPager viewPager;

    private FragmentManager fragmentManager;

    private TabSelectionListener listener;

    private ArrayList fragments;

    /**
     * ViewPager的页就是它在布局中的子View，按顺序对应TabBar的Tab（Tab的tag是该页Fragment的类名）。
     * fragments按页序排列，各自以类名为tag加入其页；自己切换Fragment的页在其中为null。
     */
    public TabController(TabBar tabBar, final ViewPager viewPager, FragmentManager fragmentManager,
            ArrayList fragments)
    {
        this.tabBar = tabBar;
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++)
        {
            Fragment fragment = (Fragment) fragments.get(i);
            if (fragment != null)
            {
                // Child i of the pager must exist and have an id, since it becomes the container
                // for fragments[i]. The simple class name becomes the tag that the select
                // callbacks look up, so two fragments of one class share a tag.
                transaction.add(viewPager.getChildAt(i).getId(), fragment, fragment.getClass().getSimpleName());
            }
        }
        // commitAllowingStateLoss does not throw if the host has already saved its state; the adds
        // run asynchronously, so the tags may not resolve until the transaction executes.
        transaction.commitAllowingStateLoss();
        viewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return viewPager.getChildCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                // Pages are the pager's own children, so the existing view is returned without
                // being added, and destroyItem leaves it in place; isViewFromObject can therefore
                // compare by identity.
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {}

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }
        });
        // 滑动翻页也经过Tab的选择（及监听者）
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                View tab = TabController.this.tabBar.getChildAt(position);
                // Only a tab that is not already the selected view is selected again, so a page
                // change for the current tab does nothing more.
                if (tab != TabController.this.tabBar.getSelectedView())
                {
                    selectTab((String) tab.getTag());
                }
            }
        });
        tabBar.setTabBarListener(this);
    }

    public final void clearTabs()
    {
        // 清除主Tab
        this.tabBar.removeAllViews();
    }

    public final void setListener(TabSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onUnselect(String viewTag)
    {
        if (viewTag != null)
        {
            // 取相应的Fragment，并调之其onHide函数。
            if (fragmentManager != null)
            {
                // The tag must belong to a BaseFragment, or this cast throws.
                BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(viewTag);
                if (fragment != null)
                {
                    fragment.onHide();
                }
            }
        }
    }

    @Override
    public final void onSelect(String viewTag)
    {
        if (fragmentManager != null)
        {
            // 进行消息回调；监听者返回false时不切换。
            if (!listener.onTabSelected(viewTag))
            {
                return;
            }
            // 取相应的Fragment，并调之其onShow函数。
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(viewTag);
            if (fragment != null)
            {
                fragment.onShow();
            }
            // 将ViewPager切换到viewTag相应的item上。
            int position = fragments.indexOf(fragment);
            if (this.viewPager.getCurrentItem() != position)
            {
                this.viewPager.setCurrentItem(position, true);
            }
        }
    }

    @Override
    public final void onReselect(String viewTag)
    {
        // 取相应的Fragment，并调之其onShow函数。
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(viewTag);
        if (fragment != null)
        {
            fragment.onShow();
        }
    }

    public final void selectTab(String viewTag)
    {
        // TabBar中select相应的view
        View selectedView = tabBar.getSelectedView();
        if (selectedView != null)
        {
            // The old view is cleared first so that the old and new tabs are not both shown as
            // selected.
            selectedView.setSelected(false);
        }
        selectedView = tabBar.getTab(viewTag);
        selectedView.setSelected(true);
        tabBar.select(viewTag);
    }
}
