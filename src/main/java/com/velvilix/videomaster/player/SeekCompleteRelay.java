/*
 * After a seek finishes, restores the proxy state saved in mMPLastState. It then notifies the
 * outer seek listener with the proxy.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;

/**
 * seek 结束后， mMPState 设为 mMPLastState
 */
final class SeekCompleteRelay implements MediaPlayer.OnSeekCompleteListener {
    final MediaPlayerProxy proxy;

    SeekCompleteRelay(MediaPlayerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // Relies on mMPLastState having been stored before the seek began; otherwise whatever
        // value it holds is restored.
        proxy.mMPState = proxy.mMPLastState;

        if (proxy.mOuterSeekCompleteListener != null) {
            proxy.mOuterSeekCompleteListener.onSeekComplete(proxy);
        }
    }
}
