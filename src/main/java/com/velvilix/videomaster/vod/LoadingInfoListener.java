package com.velvilix.videomaster.vod;

/**
 * 加载进度监听接口
 */
public interface LoadingInfoListener {
}
