/*
 * Callbacks that let a list view report refresh, load-more and end-of-data outcomes to its owner.
 */
package com.velvilix.json;

/**
 * JsonArrayListView的数据状态回调；result为0表示成功，nums为这次收到的条目数
 */
public interface OnDataStatusListener
{
    /**
     * 列表已到底，且没有更多的数据
     */
    public void onNoMoreData();

    public void onRefreshFinished(int result, int nums);

    public void onLoadMoreFinished(int result, int nums);
}
