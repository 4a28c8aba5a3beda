/*
 * Passes every info event from the inner player to the outer info listener, with the proxy as the
 * source. It returns that listener's handled flag.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 对于MediaPlayer的Info来说，统一抛给外层
 */
final class InfoRelay implements MediaPlayer.OnInfoListener {
    final MediaPlayerProxy proxy;

    InfoRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (proxy.mOuterInfoListener != null) {
            return proxy.mOuterInfoListener.onInfo(proxy, what, extra);
        } else {
            // Without an outer listener, the event is reported as not handled.
            return false;
        }
    }
}
