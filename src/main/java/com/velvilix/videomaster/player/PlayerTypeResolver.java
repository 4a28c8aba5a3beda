package com.velvilix.videomaster.player;

/**
 * 内核切换的回调函数的接口定义。
 *
 */
public interface PlayerTypeResolver {
    /**
     * 提供播放器切换的回调函数处理。
     *
     * @param url 播放的URL地址
     * @return 该URL地址指定的资源用哪种内核播放
     */
    public MediaPlayerProxy.MediaPlayerType resolvePlayerType(String url);
}
