/*
 * Forwards buffering progress from the inner MediaPlayer to the proxy's outer listener when one is
 * set. The percent passes through unchanged, and the proxy rather than the inner player is
 * reported as the source.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 如果设定了外部的 OnBufferingUpdateListener , 通知外面的 listener , 否则不做任何事情。
 */
final class BufferingUpdateRelay implements MediaPlayer.OnBufferingUpdateListener {
    final MediaPlayerProxy proxy;

    BufferingUpdateRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (proxy.mOuterBufferingUpdateListener != null) {
            proxy.mOuterBufferingUpdateListener.onBufferingUpdate(proxy, percent);
        }
    }
}
