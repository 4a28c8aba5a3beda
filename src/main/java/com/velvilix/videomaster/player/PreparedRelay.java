/*
 * Handles the inner player's prepared event by setting the proxy state to 4. It then notifies the
 * outer prepared listener with the proxy, if one is set.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 将内部播放器的prepared事件向上层传递
 */
final class PreparedRelay implements MediaPlayer.OnPreparedListener {
    final MediaPlayerProxy proxy;

    PreparedRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The state changes even when there is no outer listener.
        proxy.mMPState = 4;
        if (proxy.mOuterPreparedListener != null) {
            proxy.mOuterPreparedListener.onPrepared(proxy);
        }
    }
}
