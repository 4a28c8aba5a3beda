package com.velvilix.uibase;

/**
 * Receives the tag of each newly selected tab. TabController does not use the returned value.
 */
public abstract interface TabSelectionListener
{
    public abstract boolean onTabSelected(String viewTag);
}
