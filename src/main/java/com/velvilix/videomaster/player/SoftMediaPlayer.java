/*
 * Plays media through native code behind the MediaPlayer interface, while listeners, the display
 * surface and the awake state stay on the Java side. The constructor picks a looper for its event
 * handler, registers codecs and hands native setup a weak reference to itself. Native code later
 * passes that reference to postEventFromNative, which maps native event codes to handler messages.
 * Playback controls update the stay-awake state first and then call their native counterparts.
 * setDisplay passes the surface holder to EglHelper and the surface to native code.
 */
package com.velvilix.videomaster.player;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class SoftMediaPlayer extends OriginalMediaPlayer {

    static final String TAG = SoftMediaPlayer.class.getSimpleName();

    public SoftMediaPlayer() {
        Looper looper;
        // Events go to the constructing thread's looper if it has one, otherwise to the main
        // looper; with neither, the handler stays null and postEventFromNative drops every event.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new SoftPlayerHandler(this, this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new SoftPlayerHandler(this, this, looper);
        } else {
            mEventHandler = null;
        }

        // A codec registration failure is only logged, so construction still reaches native setup.
        try {
            new RegisterCodec();
        } catch (Exception e) {
            Log.w(TAG, "Error: failed to register codecs!");
        }
        // Native code gets only a weak reference, so it does not keep this player reachable; once
        // the player is collected, postEventFromNative gets null back and drops the event.
        native_setup( new WeakReference( this ));
    }

    static final native void native_init();
    private final native void native_setup(Object mediaplayer_this);
    private final native void native_finalize();
    private static final native void native_set_egl_path(String p);

    @Override
    protected void finalize() {
        // Lets native code free its state when the garbage collector finalizes this player.
        native_finalize();
    }


    public native void setDataSource(String path);
    public native void setHttpUserAgent(String uaStr);
    public native void setVideoOrientation(int orientation);
    public native void setAudioStreamType(int streamType);
    public native void prepare();
    public native void prepareAsync();
    public native void seekTo(int msec);
    public native int getCurrentPosition();
    public native int getDuration();
    public native int getVideoWidth();
    public native int getVideoHeight();
    public native boolean isSeeking();
    public native boolean isPlayerPlaying();
    public native int getDataSourceSpeed();

    int mNativeContext = 0; // accessed by native methods.
    /**
     * The setters below store these package-private listener fields, and release sets every one of
     * them back to null.
     */
    MediaPlayer.OnPreparedListener mPreparedListener;
    MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    MediaPlayer.OnCompletionListener mCompletionListener;
    MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    MediaPlayer.OnErrorListener mErrorListener;
    MediaPlayer.OnInfoListener mInfoListener;
    private Surface mSurface = null;
    private SurfaceHolder mSurfaceHolder = null;
    private SoftPlayerHandler mEventHandler = null;
    /**
     * The screen is kept on only while both this and mStayAwake are true, as combined in
     * updateSurfaceScreenOn.
     */
    private boolean mScreenOnWhilePlaying = false;
    private boolean mStayAwake = false;

    public native void changeVideoSize(int w, int h);

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Passing null clears the stored surface and hands null to native code; otherwise the holder
     * is switched to RGB_565 before its surface is taken.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        EglHelper.setSurfaceHolder(mSurfaceHolder);
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFormat(PixelFormat.RGB_565);
            mSurface = mSurfaceHolder.getSurface();
        } else {
            mSurface = null;
        }
        // The keep-screen-on flag is reapplied because the holder it acts on may have just
        // changed.
        _setVideoSurface(mSurface);
        updateSurfaceScreenOn();
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a change of value touches the surface holder.
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Never acquires or releases the wake lock twice; the stay-awake flag and the surface's
     * keep-screen-on follow awake even when no wake lock exists.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            // For example, with screen-on requested but the player paused, mStayAwake is false, so
            // false is passed and the screen may turn off.
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    @Override
    public void start() {
        // Each control updates the awake state before its native call; start turns it on, while
        // stop, pause and reset turn it off.
        stayAwake(true);
        _start();
    }

    @Override
    public void stop() {
        stayAwake(false);
        _stop();
    }

    @Override
    public void pause() {
        stayAwake(false);
        _pause();
    }

    @Override
    public void reset() {
        stayAwake(false);
        _reset();
    }

    @Override
    public void release() {
        stayAwake(false);
        updateSurfaceScreenOn();
        // Listener references are dropped before the native release.
        mPreparedListener = null;
        mBufferingUpdateListener = null;
        mCompletionListener = null;
        mSeekCompleteListener = null;
        mErrorListener = null;
        mVideoSizeChangedListener = null;
        mInfoListener = null;
        _release();
    }

    private native void _setVideoSurface( Surface surface );
    private native void  _start();
    private native void  _stop();
    private native void  _pause();
    private native void  _reset();
    private native void  _release();
    private native int native_suspend_resume(boolean isSuspend);

    /**
     * These static native queries take a path and need no player instance; getFileDuration is
     * synchronized on the class, so concurrent calls run one at a time.
     */
    public  static final native int[] getMediaInfo(String path);
    private static synchronized native int getFileDuration(String path);

    // Called from native code; translates native event codes into handler messages.
    private static void postEventFromNative(Object mediaplayer_ref,
                                            int what, int arg1, int arg2, Object obj) {
        // mediaplayer_ref is the weak reference given to native_setup; if the player was collected
        // or has no handler, the event is dropped.
        SoftMediaPlayer mp = (SoftMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if (mp != null && mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            // obtainMessage already copies arg1 and arg2, so cases that do not overwrite them pass
            // the native values through; 900, 901 and unknown codes also keep their native what.
            switch (m.what) {
                case 900: {
                    break;
                }
                case 901: {
                    break;
                }
                // 1000 and 1001 become 1 and 2, and both arguments are kept.
                case 1000:
                    m.what = 1;
                    break;
                case 1001:
                    m.what = 2;
                    break;
                // native error codes are passed on in arg1
                case 1005:
                    // For example, a native event (1007, 4, 0) becomes what 100, arg1 1007, arg2
                    // 0, so the native arg1 value is replaced by the code.
                    m.what = 100;
                    m.arg1 = 1005;
                    break;
                case 1006:
                    m.what = 100;
                    m.arg1 = 1006;
                    break;
                case 1007:
                    m.what = 100;
                    m.arg1 = 1007;
                    break;
                case 1008:
                    m.what = 100;
                    m.arg1 = 1008;
                    break;
                case 1009:
                    m.what = 100;
                    m.arg1 = 1009;
                    break;
                // 1030 and 1031 are renumbered to 5 and 3, and both arguments are left as native
                // code sent them.
                case 1030:
                    m.what = 5;
                    m.arg1 = arg1;
                    m.arg2 = arg2;
                    break;
                case 1031:
                    m.what = 3;
                    m.arg1 = arg1;
                    m.arg2 = arg2;
                    break;
                default:
                    break;
            }

            // sendMessage queues the message on the looper chosen in the constructor, so it is
            // handled on that thread rather than the native calling thread.
            mp.mEventHandler.sendMessage(m);
        }
    }

    static native void registerAVcodec();
}
