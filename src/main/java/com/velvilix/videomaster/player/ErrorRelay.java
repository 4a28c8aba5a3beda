/*
 * Relays inner-player errors to the outer error listener. It always reports the error back to the
 * inner player as handled.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 通知外面的 listener , listener 未处理时置为错误状态。
 */
final class ErrorRelay implements MediaPlayer.OnErrorListener {
    final MediaPlayerProxy proxy;

    ErrorRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // 外面的 listener 不处理的话，则置为错误状态
        if (proxy.mOuterErrorListener != null && !proxy.mOuterErrorListener.onError(proxy, what, extra)) {
            // With no outer listener the state is left unchanged; -1 is set only when a listener
            // exists and returns false.
            proxy.mMPState = -1;
        }

        // Returning true tells MediaPlayer the error was handled, so it does not go on to call its
        // completion listener.
        return true;

    }
}
