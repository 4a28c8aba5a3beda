/*
 * Receives the tags of tabs that TabBar selects, leaves or sees clicked again.
 */
package com.velvilix.control;

/**
 * TabBar的选择回调，参数是Tab的tag
 */
public interface TabBarListener
{
    public void onSelect(String tag);

    public void onUnselect(String tag);

    public void onReselect(String tag);
}
