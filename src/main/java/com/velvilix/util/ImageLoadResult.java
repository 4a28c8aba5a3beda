/*
 * Immutable result of an image request. The two-argument constructor leaves path and target null,
 * and status codes other than 0 mean failure.
 */
package com.velvilix.util;

/**
 * 
 * 图片请求的结果：状态（0成功，1打开失败，5读写失败，6无法解码）、数据、路径和回调对象
 */
public final class ImageLoadResult
{
    private int status;

    private Object data;

    private String path;

    private Object target;

    public ImageLoadResult(int status, Object data)
    {
        this(status, data, null, null);
    }

    public ImageLoadResult(int status, Object data, String path, Object target)
    {
        this.status = status;
        this.data = data;
        this.path = path;
        this.target = target;
    }

    public final int getStatus()
    {
        return status;
    }

    public final Object getData()
    {
        return data;
    }

    public final String getPath()
    {
        return path;
    }

    public final Object getTarget()
    {
        return target;
    }
}
