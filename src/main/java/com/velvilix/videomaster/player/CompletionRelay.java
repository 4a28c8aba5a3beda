/*
 * On playback completion, sets the proxy state to 9. It then hands the event to the outer
 * listener, or releases the proxy when no listener is set.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * 通知外面的 listener , 否则释放播放器。
 */
final class CompletionRelay implements MediaPlayer.OnCompletionListener {
    final MediaPlayerProxy proxy;

    CompletionRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The state is set before the callback, so an outer listener already sees the completed
        // state.
        proxy.mMPState = 9;
        if (proxy.mOuterCompletionListener != null) {
            proxy.mOuterCompletionListener.onCompletion(proxy);
        } else {
            proxy.release();
        }
    }
}
