/*
 * Forwards video size changes from the inner player to the outer size listener, substituting the
 * proxy as the source. Width and height pass through unchanged, and with no outer listener the
 * event is dropped.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 将视频大小变化的回调放出
 */
final class VideoSizeChangedRelay implements MediaPlayer.OnVideoSizeChangedListener {
    final MediaPlayerProxy proxy;

    VideoSizeChangedRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (proxy.mOuterVideoSizeChangedListener != null) {
            proxy.mOuterVideoSizeChangedListener.onVideoSizeChanged(proxy, width, height);
        }
    }
}
