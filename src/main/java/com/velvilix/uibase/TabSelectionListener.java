package com.velvilix.uibase;

/**
 * Receives the tag of each newly selected tab. TabController switches to the tab only when it
 * returns true.
 */
public abstract interface TabSelectionListener
{
    public abstract boolean onTabSelected(String viewTag);
}
