/*
 * Holds three fixed thread pools for background work, created once by init and shared through
 * getInstance. getInstance returns null until init has been called, and init is not synchronized,
 * so it should run once at startup on a single thread.
 */
package com.velvilix.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务的线程池：缩略图、网络、磁盘各一个
 */
public final class ExecutorProvider
{
    private static ExecutorProvider instance = null;

    /**
     * Two threads for general work such as thumbnails.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Three threads, so up to three network loads run at the same time.
     */
    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(3);

    /**
     * A single thread, so disk tasks run strictly one after another.
     */
    private final ExecutorService diskExecutor = Executors.newSingleThreadExecutor();

    /**
     * 初始化，只调用一次
     */
    public static void init()
    {
        // Later calls keep the first instance and its pools.
        if (instance == null)
        {
            instance = new ExecutorProvider();
        }
    }

    public static ExecutorProvider getInstance()
    {
        return instance;
    }

    public Executor getExecutor()
    {
        return executor;
    }

    public Executor getNetworkExecutor()
    {
        return networkExecutor;
    }

    public Executor getDiskExecutor()
    {
        return diskExecutor;
    }
}
