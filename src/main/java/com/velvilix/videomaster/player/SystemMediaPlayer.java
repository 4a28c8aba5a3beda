/*
 * Plays a list of URLs back to back as one video, using one system MediaPlayer at a time.
 * createPlayer builds the player for a segment and changeVideo swaps to the segment at
 * mCurrentItemIndex. Positions and durations are mapped between whole-video time and segment time
 * using the durations stored in the playlist items. Seeks are serialised through mSeekingState and
 * mNeedAnotherSeek. setDataSource must come before the playback calls, because those use
 * mCurrentPlayer and mUrlList without null checks.
 */
package com.velvilix.videomaster.player;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统播放器。播放列表 mUrlList 中的分段依次由系统 MediaPlayer（mCurrentPlayer）播放，
 * 分段播放完成后切到下一段；seek 按分段时长定位到分段，正在 seek 时新的 seek 只记下最新位置，
 * 结束后再执行。mCurrentPlayer 的事件经各 Forwarder 以本对象的名义通知外面的 listener。
 */
public class SystemMediaPlayer extends OriginalMediaPlayer {
    static final String TAG = SystemMediaPlayer.class.getSimpleName();

    MediaPlayer mCurrentPlayer = null;
    int mCurrentItemIndex = 0;
    List mUrlList = null;
    /**
     * mSeekPositionInMills is the target inside the segment chosen by _seekTo;
     * mLastSeekPositionInMills is the latest target asked for while a seek was running.
     */
    int mSeekPositionInMills = 0;
    int mLastSeekPositionInMills = 0;
    boolean mIsPlaylistPrepared = false;
    /**
     * 0 没有 seek，1 正在 seek，2 seek 的目标分段准备好后再 seek。
     */
    int mSeekingState = 0;
    /**
     * Set when a seek arrives during another one. Only the last such position is kept; for
     * example, seekTo 1000, 2000 and 3000 during one seek leaves 3000 pending.
     */
    boolean mNeedAnotherSeek = false;

    MediaPlayer.OnPreparedListener mExternalPreparedListener;
    MediaPlayer.OnInfoListener mExternalInfoListener;
    MediaPlayer.OnErrorListener mExternalErrorListener;
    MediaPlayer.OnBufferingUpdateListener mExternalBufferingUpdateListener;
    MediaPlayer.OnCompletionListener mExternalCompletionListener;
    MediaPlayer.OnSeekCompleteListener mExternalSeekCompleteListener;
    MediaPlayer.OnVideoSizeChangedListener mExternalVideoSizeChangedListener;

    private SurfaceHolder mSurfaceHolder = null;
    private boolean mScreenOnWhilePlaying = false;
    /**
     * Stored so that every segment player built by createPlayer gets the same settings; -1 keeps
     * the system's default stream type.
     */
    private int mAudioStreamType = -1;

    void myLogger(String msg) {
        Log.d(TAG, msg + "item " + mCurrentItemIndex);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mExternalPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mExternalInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mExternalErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mExternalBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mExternalCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mExternalSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mExternalVideoSizeChangedListener = listener;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mAudioStreamType = streamType;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * 播放列表只有 path 这一段。
     */
    @Override
    public void setDataSource(String path) throws IOException {
        PlaylistItem item = new PlaylistItem(this);
        item.url = path;
        item.index = 0;
        mUrlList = new ArrayList();
        mUrlList.add(item);
        mCurrentItemIndex = 0;
        // Only the first segment's player is created here, not prepared; prepareAsync starts it.
        mIsPlaylistPrepared = false;
        mCurrentPlayer = createPlayer(path);
    }

    /**
     * 为一个分段建立系统 MediaPlayer，装上各 Forwarder 和已保存的设置。
     */
    private MediaPlayer createPlayer(String url) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new PlayerPreparedHandler(this));
        player.setOnInfoListener(new PlayerInfoForwarder(this));
        player.setOnErrorListener(new PlayerErrorForwarder(this));
        player.setOnBufferingUpdateListener(new SystemBufferingRelay(this));
        player.setOnCompletionListener(new PlayerCompletionForwarder(this));
        player.setOnSeekCompleteListener(new PlayerSeekCompleteHandler(this));
        player.setOnVideoSizeChangedListener(new PlayerVideoSizeForwarder(this));
        if (mAudioStreamType != -1) {
            player.setAudioStreamType(mAudioStreamType);
        }
        // mSurfaceHolder may still be null here, in which case the player is created without a
        // display.
        player.setDisplay(mSurfaceHolder);
        player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
        // The source is set last, so listeners and settings are in place before the player has
        // anything to play.
        player.setDataSource(url);
        return player;
    }

    /**
     * 释放当前分段的播放器，准备 mCurrentItemIndex 指向的分段；准备好后
     * PlayerPreparedHandler 按 mSeekingState 执行 seek 或开始播放。
     */
    void changeVideo() {
        myLogger("changeVideo ");
        if (mCurrentPlayer != null) {
            // The old segment player is released before the next one is built, so at most one
            // segment player is alive at a time.
            mCurrentPlayer.release();
        }
        try {
            mCurrentPlayer = createPlayer(((PlaylistItem) mUrlList.get(mCurrentItemIndex)).url);
            mCurrentPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "changeVideo failed", e);
            // A failure to open the next segment is reported as MEDIA_ERROR_UNKNOWN with extra
            // MEDIA_ERROR_IO through the outer error listener, so that listener has to be set
            // before any segment change.
            mExternalErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        mCurrentPlayer.prepareAsync();
    }

    /**
     * 最后一段播放完成后 mCurrentItemIndex 越过列表末尾，此时仍按最后一段处理。
     */
    private PlaylistItem currentItem() {
        if (mCurrentItemIndex >= mUrlList.size()) {
            mCurrentItemIndex = mUrlList.size() - 1;
        }
        return (PlaylistItem) mUrlList.get(mCurrentItemIndex);
    }

    /**
     * 当前分段之前各段时长之和。
     */
    private int currentItemOffset() {
        int offset = 0;
        // For example, with durations of 1000, 2000 and 3000 ms and the third segment current, the
        // offset is 3000, so a local position of 500 is reported as 3500.
        for (int i = 0; i < currentItem().index; i++) {
            offset += ((PlaylistItem) mUrlList.get(i)).duration;
        }
        return offset;
    }

    @Override
    public void start() {
        // Called only for its clamping side effect, which pulls an index past the end back to the
        // last segment before playing.
        currentItem();
        mCurrentPlayer.start();
    }

    @Override
    public void pause() {
        mCurrentPlayer.pause();
    }

    @Override
    public void stop() {
        mCurrentPlayer.stop();
    }

    @Override
    public void release() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.release();
            mCurrentPlayer = null;
        }
        super.release();
    }

    @Override
    public boolean isPlayerPlaying() {
        return mCurrentPlayer != null && mCurrentPlayer.isPlaying();
    }

    /**
     * MediaPlayer's constructor already asks for the position, before any player exists.
     */
    @Override
    public int getCurrentPosition() {
        return mCurrentPlayer == null ? 0 : currentItemOffset() + mCurrentPlayer.getCurrentPosition();
    }

    /**
     * 各分段时长之和；分段的时长在其准备好后第一次取时长时记下。
     */
    @Override
    public int getDuration() {
        PlaylistItem current = currentItem();
        if (current.duration <= 0) {
            // Durations are learnt lazily: segments not yet played add 0, so the total grows as
            // playback reaches them. This step needs mCurrentPlayer to be set.
            current.duration = mCurrentPlayer.getDuration();
        }
        int duration = 0;
        for (int i = 0; i < mUrlList.size(); i++) {
            duration += ((PlaylistItem) mUrlList.get(i)).duration;
        }
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return mCurrentPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mCurrentPlayer.getVideoHeight();
    }

    /**
     * 正在 seek（或等分段准备好后 seek）时只记下最新位置，等 seek 完成后由
     * PlayerSeekCompleteHandler 再执行。
     */
    @Override
    public void seekTo(int msec) {
        if (mSeekingState != 0) {
            mLastSeekPositionInMills = msec;
            mNeedAnotherSeek = true;
        } else {
            _seekTo(msec);
        }
    }

    /**
     * 找到 msec 所在的分段（最后一段包含其后的所有位置）：是当前分段时直接 seek，
     * 否则切到该分段，准备好后再 seek。
     */
    void _seekTo(int msec) {
        int index = 0;
        int offset = 0;
        // Walks forward while msec lies past the end of the segment, but never past the last one.
        // With 1000, 2000 and 3000, msec 2500 stops at index 1 with offset 1000 and target 1500,
        // while msec 10000 stops at index 2 with target 7000.
        while (index < mUrlList.size() - 1 && msec >= offset + ((PlaylistItem) mUrlList.get(index)).duration) {
            offset += ((PlaylistItem) mUrlList.get(index)).duration;
            index++;
        }
        mSeekPositionInMills = msec - offset;
        // A target in the same segment seeks the current player. Any other segment sets state 2,
        // so the prepared handler seeks once changeVideo has readied the new player.
        if (index == currentItem().index) {
            mSeekingState = 1;
            mCurrentPlayer.seekTo(mSeekPositionInMills);
        } else {
            mSeekingState = 2;
            mCurrentItemIndex = index;
            changeVideo();
        }
    }
}
