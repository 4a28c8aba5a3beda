/*
 * Dispatches messages, on the looper given at construction, to the listeners stored on the owning
 * SoftMediaPlayer, passing the separate player reference as the event source. Messages are dropped
 * with a warning once that player is null or its native context is 0. Most cases return after at
 * most one callback. Cases 100 and 1003 break out instead, so they also end with a buffering
 * update of 0.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class SoftPlayerHandler extends Handler {

    SoftMediaPlayer player = null;
    /**
     * owner supplies the listeners while player is the source handed to them; the constructor lets
     * these be different objects.
     */
    final SoftMediaPlayer owner;

    public SoftPlayerHandler(SoftMediaPlayer inOwner, SoftMediaPlayer player, Looper looper) {
        super(looper);
        this.owner = inOwner;
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A native context of 0 is treated as a player whose native side is gone, so queued events
        // are discarded.
        if (player == null || player.mNativeContext == 0) {
            Log.w(SoftMediaPlayer.TAG, "mediaplayer went away with unhandled events");
            return;
        }

        switch (msg.what) {
            // Message 0 is accepted and ignored without any callback.
            case 0:
                return;

            case 1:
                if (owner.mPreparedListener != null)
                    owner.mPreparedListener.onPrepared(player);
                return;

            case 2:
                if (owner.mCompletionListener != null)
                    owner.mCompletionListener.onCompletion(player);
                return;

            case 3:
                if (owner.mBufferingUpdateListener != null)
                    owner.mBufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
                return;

            case 4:
                if (owner.mSeekCompleteListener != null)
                    owner.mSeekCompleteListener.onSeekComplete(player);
                return;

            case 5:
                if (owner.mVideoSizeChangedListener != null)
                    owner.mVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
                return;

            case 100:
                if (owner.mErrorListener != null)
                    owner.mErrorListener.onError(player, msg.arg1, msg.arg2);
                // This uses break, not return, so after the error callback the code below the
                // switch also reports buffering 0.
                break;

            case 701:
                if (owner.mInfoListener != null)
                    owner.mInfoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                return;

            case 702:
                if (owner.mInfoListener != null)
                    owner.mInfoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                return;

            case 1003:
                // No callback of its own; breaking out sends only the buffering update of 0 below.
                break;

            case 1004:
                // 缓冲完成，通知 100%
                if (owner.mBufferingUpdateListener != null) {
                    owner.mBufferingUpdateListener.onBufferingUpdate(player, 100);
                }
                return;

            case 1021:
                if (owner.mInfoListener != null) {
                    // Message 1021 goes out as an info event with its own code and arg1 as the
                    // extra value.
                    owner.mInfoListener.onInfo(player, 1021, msg.arg1);
                }
                return;

            default:
                // Unknown codes are logged and return, so they cause no buffering update.
                Log.e(SoftMediaPlayer.TAG, "Unknown message tyupe " + msg.what);
                return;
        }

        // 错误 (100) 与 1003 之后，缓冲进度通知为 0
        if (owner.mBufferingUpdateListener != null)
            owner.mBufferingUpdateListener.onBufferingUpdate(player, 0);
    }
}
