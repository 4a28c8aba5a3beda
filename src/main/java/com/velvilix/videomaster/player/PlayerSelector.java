/*
 * Picks and creates the proxy's inner player. A type hint already on the proxy wins; otherwise the
 * resolver callback is asked once with the proxy's path. Anything still undefined falls back to
 * the system player, and the proxy also records whether the soft player is now in use.
 */
package com.velvilix.videomaster.player;

/**
 * 选择播放器。
 * <p/>
 * 如果 mPlayerTypeHint 未定义且设置了回调，则调用回调的 resolvePlayerType 解析一次，
 * 结果保存到 mPlayerTypeHint 中。
 * <p/>
 * 如果仍未定义，则使用系统播放器。
 */
final class PlayerSelector implements PlayerAction {
    final MediaPlayerProxy proxy;

    PlayerSelector(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void execute() {
        // 1. 尝试调用外部 PlayerTypeResolver 获取播放器类型
        if (proxy.mPlayerTypeHint == MediaPlayerProxy.MediaPlayerType.MediaPlayer_Undefined && proxy.mCallback != null) {
            // The resolver may itself return undefined; that result falls through to the system
            // default below.
            proxy.mPlayerTypeHint = proxy.mCallback.resolvePlayerType(proxy.mPath);
        }

        // 2. 如果都没获取到，则选择系统播放器
        if (proxy.mPlayerTypeHint == MediaPlayerProxy.MediaPlayerType.MediaPlayer_Undefined) {
            proxy.mPlayerTypeHint = MediaPlayerProxy.MediaPlayerType.MediaPlayer_System;
        }

        // 3. 根据选择的播放器类型实例化 mInnerPlayer
        if (proxy.mPlayerTypeHint == MediaPlayerProxy.MediaPlayerType.MediaPlayer_System) {
            proxy.mInnerPlayer = new SystemMediaPlayer();
            proxy.mUsingUPlayer = false;
        } else {
            // Any hint other than System, not only a soft-player value, gets a SoftMediaPlayer and
            // sets mUsingUPlayer to true.
            proxy.mInnerPlayer = new SoftMediaPlayer();
            proxy.mUsingUPlayer = true;
        }
    }
}
