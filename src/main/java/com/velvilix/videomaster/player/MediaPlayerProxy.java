/*
 * Wraps a chosen inner player behind the MediaPlayer-style interface. Outer listeners and settings
 * are stored on the proxy. setDataSource picks the inner player, installs relays that forward its
 * events under the proxy's name, and replays the stored settings. Calls must follow the player
 * order: setDataSource, then prepareAsync, which starts only once the surface exists, then start,
 * pause, stop or seekTo, which checkPrepared guards by mMPState. reset and release hand the inner
 * player to a background ReleaseTask and clear the reference at once.
 */
package com.velvilix.videomaster.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 播放器代理。setDataSource 时通过 PlayerSelector 选择内核（系统播放器或软解播放器），
 * 之后的调用都转给内核 mInnerPlayer，内核的事件经各 Relay 以代理的名义通知外面的 listener。
 * <p/>
 * mMPState：0 空闲，2 已设置数据源（等待 surface 创建后 prepare），3 准备中，4 已准备，
 * 5 播放中，6 暂停，7 停止，9 播放完成，-1 出错。
 */
public class MediaPlayerProxy extends OriginalMediaPlayer {
    static final String TAG = MediaPlayerProxy.class.getSimpleName();

    public enum MediaPlayerType {
        MediaPlayer_Undefined,
        MediaPlayer_System,
        MediaPlayer_SoftPlayer
    }

    /**
     * 选中了软解播放器，但其 native 库无法加载。
     */
    public static class SoftPlayerLibsException extends RuntimeException {
        public SoftPlayerLibsException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * null until the first loadLibs call, then whether the native libraries loaded.
     */
    private static Boolean libsLoaded = null;

    MediaPlayer.OnPreparedListener mOuterPreparedListener;
    MediaPlayer.OnInfoListener mOuterInfoListener;
    MediaPlayer.OnErrorListener mOuterErrorListener;
    MediaPlayer.OnBufferingUpdateListener mOuterBufferingUpdateListener;
    MediaPlayer.OnCompletionListener mOuterCompletionListener;
    MediaPlayer.OnSeekCompleteListener mOuterSeekCompleteListener;
    MediaPlayer.OnVideoSizeChangedListener mOuterVideoSizeChangedListener;

    /**
     * checkPrepared and the getters decide from this value whether the inner player may be
     * touched.
     */
    int mMPState = 0;
    int mMPLastState = 0;
    MediaPlayerType mPlayerTypeHint = MediaPlayerType.MediaPlayer_Undefined;
    PlayerTypeResolver mCallback;
    String mPath;
    OriginalMediaPlayer mInnerPlayer;
    boolean mUsingUPlayer = false;
    /**
     * setDisplay, setDataSource and prepareAsync read this flag to decide whether the surface can
     * be passed on or preparation started.
     */
    boolean mIsSurfaceCreated = false;

    /**
     * Settings made before an inner player exists are kept here and replayed by setDataSource; -1
     * means no stream type was chosen.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceCallback mSurfaceCallback = new SurfaceCallback(this);
    private boolean mScreenOnWhilePlaying = false;
    private int mAudioStreamType = -1;

    public MediaPlayerProxy() {
        super();
    }

    /**
     * 加载软解播放器的 native 库，只尝试一次。库不存在时返回 false，不抛出异常。
     */
    public static synchronized boolean loadLibs(Context context) {
        // libsLoaded is boxed so that null can mean not tried. Catching Throwable covers an
        // UnsatisfiedLinkError from both the library load and native_init. A false result is
        // remembered, so later calls return at once without retrying.
        if (libsLoaded == null) {
            try {
                System.loadLibrary("softmediaplayer");
                SoftMediaPlayer.native_init();
                libsLoaded = true;
            } catch (Throwable t) {
                Log.w(TAG, "soft player libs not loaded: " + t);
                libsLoaded = false;
            }
        }
        return libsLoaded;
    }

    public void setCallback(PlayerTypeResolver callback) {
        mCallback = callback;
    }

    public boolean isUseSoftPlayer() {
        return mUsingUPlayer;
    }

    public int getState() {
        return mMPState;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOuterPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOuterInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOuterErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOuterBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOuterCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOuterSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOuterVideoSizeChangedListener = listener;
    }

    /**
     * 记住 holder 并监听其 surface；surface 已创建时才交给内核（null 总是交给内核）。
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Registers the callback only for a new holder, so passing the same holder again does not
        // add it twice.
        if (sh != null && sh != mSurfaceHolder) {
            sh.addCallback(mSurfaceCallback);
        }
        mSurfaceHolder = sh;
        // A holder reaches the inner player here only once its surface exists; otherwise only
        // setDataSource passes it on later. null is forwarded straight away so the inner player
        // drops its display.
        if (mInnerPlayer != null && (sh == null || mIsSurfaceCreated)) {
            mInnerPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        // The value is stored first, so a player chosen later by setDataSource still gets it.
        if (mInnerPlayer != null) {
            mInnerPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mAudioStreamType = streamType;
        if (mInnerPlayer != null) {
            mInnerPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * 选择内核并把已保存的设置与各 Relay 交给它，然后设置数据源。
     */
    @Override
    public void setDataSource(String path) throws IOException {
        mPath = path;
        try {
            // The selector must leave mInnerPlayer set, because the lines below use it without a
            // check. A missing native library shows up as UnsatisfiedLinkError, which is rethrown
            // as the unchecked SoftPlayerLibsException so that callers need not catch an Error.
            new TaskChain("select_player").add(new PlayerSelector(this)).runFirst();
        } catch (UnsatisfiedLinkError e) {
            throw new SoftPlayerLibsException(e);
        }

        // The relays are installed before the inner setDataSource, so the inner player's events
        // pass through the proxy to the outer listeners stored above.
        mInnerPlayer.setOnPreparedListener(new PreparedRelay(this));
        mInnerPlayer.setOnInfoListener(new InfoRelay(this));
        mInnerPlayer.setOnErrorListener(new ErrorRelay(this));
        mInnerPlayer.setOnBufferingUpdateListener(new BufferingUpdateRelay(this));
        mInnerPlayer.setOnCompletionListener(new CompletionRelay(this));
        mInnerPlayer.setOnSeekCompleteListener(new SeekCompleteRelay(this));
        mInnerPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedRelay(this));
        if (mAudioStreamType != -1) {
            mInnerPlayer.setAudioStreamType(mAudioStreamType);
        }
        if (mSurfaceHolder != null && mIsSurfaceCreated) {
            mInnerPlayer.setDisplay(mSurfaceHolder);
        }
        mInnerPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);

        mInnerPlayer.setDataSource(path);
        // State 2 is set only after the inner setDataSource returns, so an IOException there
        // leaves the previous state unchanged.
        mMPState = 2;
    }

    /**
     * surface 未创建时只保持状态 2，SurfaceCallback.surfaceCreated 会再次调用本方法。
     */
    @Override
    public void prepareAsync() {
        if (mIsSurfaceCreated) {
            mMPState = 3;
            mInnerPlayer.prepareAsync();
        }
    }

    /**
     * Start, pause, stop and seek are taken only once the inner player is prepared and not stopped;
     * otherwise IllegalStateException is thrown, as MediaPlayer does.
     */
    private void checkPrepared(String call) {
        // For example, state 3 (preparing) throws, states 4, 5, 6 and 9 pass, 7 throws, and -1
        // throws because it is below 4.
        if (mInnerPlayer == null || mMPState < 4 || mMPState == 7) {
            throw new IllegalStateException(call + " in state " + mMPState);
        }
    }

    @Override
    public void start() {
        checkPrepared("start");
        mInnerPlayer.start();
        mMPState = 5;
    }

    @Override
    public void pause() {
        checkPrepared("pause");
        mInnerPlayer.pause();
        mMPState = 6;
    }

    @Override
    public void stop() {
        checkPrepared("stop");
        mInnerPlayer.stop();
        mMPState = 7;
    }

    @Override
    public void seekTo(int msec) {
        checkPrepared("seekTo");
        // A seek leaves mMPState as it was; the state seen at the time of the seek is kept in
        // mMPLastState.
        mMPLastState = mMPState;
        mInnerPlayer.seekTo(msec);
    }

    /**
     * 释放内核并回到空闲状态，下一次 setDataSource 重新选择内核。
     */
    @Override
    public void reset() {
        releaseInnerPlayer();
        mPlayerTypeHint = MediaPlayerType.MediaPlayer_Undefined;
        mMPState = 0;
    }

    @Override
    public void release() {
        releaseInnerPlayer();
        // The inner player is handed off before the proxy's own release runs.
        super.release();
    }

    /**
     * 内核在异步线程中释放。
     */
    private void releaseInnerPlayer() {
        if (mInnerPlayer != null) {
            // The field is cleared right away, so calls made while ReleaseTask runs find no inner
            // player and take the null branches instead of touching a player that is being
            // released.
            new ReleaseTask(mInnerPlayer).execute();
            mInnerPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        // Queries answer false or 0 before state 4 and also in the error state -1; for example,
        // getDuration while preparing gives 0.
        return mInnerPlayer != null && mMPState >= 4 && mInnerPlayer.isPlayerPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mInnerPlayer != null && mMPState >= 4 ? mInnerPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mInnerPlayer != null && mMPState >= 4 ? mInnerPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mInnerPlayer != null && mMPState >= 4 ? mInnerPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mInnerPlayer != null && mMPState >= 4 ? mInnerPlayer.getVideoHeight() : 0;
    }

    @Override
    public void changeVideoSize(int w, int h) {
        // Forwarded whenever an inner player exists, whatever the state.
        if (mInnerPlayer != null) {
            mInnerPlayer.changeVideoSize(w, h);
        }
    }
}
