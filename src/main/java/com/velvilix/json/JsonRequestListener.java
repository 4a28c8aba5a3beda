package com.velvilix.json;

/**
 * JsonAdapter请求的开始和结束回调
 */
public interface JsonRequestListener
{
    public void onRequestStart();

    /**
     * @param result 0表示成功，其他表示失败
     * @param nums 这次收到的条目数
     */
    public void onRequestFinished(int result, int nums);
}
