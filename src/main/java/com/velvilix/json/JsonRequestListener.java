package com.velvilix.json;

/**
 * JsonAdapter请求的开始和结束回调
 */
public interface JsonRequestListener
{
    public void onRequestStart();

    /**
     * @param request 0表示成功，其他表示失败
     * @param response 这次收到的条目数
     */
    public void onRequestFinished(int request, int response);
}
