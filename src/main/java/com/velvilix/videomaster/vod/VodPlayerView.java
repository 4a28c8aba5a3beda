/*
 * Drives the on-screen controls of a video-on-demand player. After inflation it binds child views
 * by id, then gives a host screen methods to show playback time, buffering, subtitles, dialogs,
 * loading overlays and the surface the video draws on. Control bars slide in and out and hide
 * themselves through delayed runnables posted on this view; each is cancelled and re-posted, so at
 * most one hide of each kind is pending. A single ViewLockState field arbitrates between four lock
 * kinds: a lock is taken only from Locking_None and released only by its own kind, and each kind
 * disables a different set of controls. onFinishInflate must run before the other methods.
 */
package com.velvilix.videomaster.vod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvilix.sdk.Analytics;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.VodPlayActivity;
import com.velvilix.videomaster.dialog.OneButtonDialog;
import com.velvilix.videomaster.dialog.TwoButtonDialog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Root layout of the player screen. Every child field is looked up in onFinishInflate, so this
 * view has to be inflated from a layout holding those ids. Most methods dereference the fields
 * without null checks.
 */
public final class VodPlayerView extends RelativeLayout  {
    /**
     * Thread on which inflation finished; setMainButtonPlay compares the calling thread against
     * it. It stays null until onFinishInflate runs, and in that case every setMainButtonPlay call
     * is posted.
     */
    private Thread mUiThread;
    //分别表示变速和进度变化时，该组件显示的时间。该时间过后，消失
    private static final int SCALE_TIP_HIDE_DELAY = 1000;
    /**
     * Delay before the left bar slides out, used both by autoHideLeftBar and by the animated path
     * of hideControlBar.
     */
    private static final int LOCK_BAR_HIDE_DELAY = 3000;
    /**
     * How long the lock/unlock tip stays up; showLockTip restarts this countdown on every call.
     */
    private static final int LOCK_TIP_HIDE_DELAY = 1000;
    /**
     * Delay before ControlBarHider runs after autoHideControlBar(true); each new request restarts
     * the full delay.
     */
    private static final int CONTROL_BAR_HIDE_DELAY = 3000;
    //主按钮的播放与暂停状态。控制其图片。
    private boolean mIsMainBtnPlay = false;
    public static final String TAG = VodPlayerView.class.getSimpleName();
    //播放进度管理浮动窗口。当拖动播放时间快进或快退时，该窗口显示快进快退后的时间
    private SeekTimePopupWindow mPopupSeekTimeWindow = null;
    private  View mBottomBarView = null;//最下方的控制条
    private View mTopBarView = null;//顶部控制条
    private  View mRightBarView = null;//最右方的控制条
    /**
     * Shown by every showControlBar but hidden by its own delayed runnable, so it can stay up
     * LOCK_BAR_HIDE_DELAY longer than the other bars.
     */
    View mLeftBarView = null;
    //字幕布局
    ImageView mSubtitleImage = null;
    /**
     * mSubtitle's tag holds the Timer that will clear both subtitle views; updateSubtitle cancels
     * it before scheduling another.
     */
    TextView mSubtitle = null;
    //变速提示布局
    View mScaleTypeTip = null;
    private ImageView mScaleTypeTipImage = null;
    private TextView mScaleTypeTipText = null;
    //锁屏提示布局
    View mLockTip = null;
    private ImageView mLockTipImage = null;
    private TextView mLockTipText = null;//锁屏/解锁的title
    private TextView mLockTipSubText = null;//锁屏/解锁的副标题
    private TextView mTVTitle = null;
    private TextView mTVUrl = null;
    private TextView mSystemTimeView = null;
    private TextView mTVTimeElap = null;
    private TextView mVideoTotalTimeView = null;
    /**
     * mediaPlayerPrepared sets its max to the duration, so progress, secondary progress and the
     * change listener all use the same units as the positions passed in.
     */
    private SeekBar mVideoProgressSeekBar = null;
    /**
     * Mirrors the volume progress: synced from the activity when the bars appear, and set directly
     * by setVolProgress and initListener.
     */
    private  VerticalSeekBar mAudioSeekBar = null;
    private ImageView mAudioIndicator = null;
    private  ImageButton mBtnRewind = null;
    private  ImageButton mBtnForward = null;
    private  ImageButton mBtnMain = null;
    private ImageButton mBtnBack = null;//返回按钮
    //画面大小按钮
    private ImageButton mBtnSize = null;
    private ImageButton mBtnOrientation = null;//横竖屏切换
    //重播按钮
    private ImageButton mBtnReplay = null;
    private ImageButton mBtnLock = null; //屏幕锁定按钮
    //选集按钮
    private ToggleButton mBtnChooseEpisode = null;
    private View mBtnChooseEpisodeParent = null;
    private ProgressBar mPBPower = null;
    private TextView mTVSpeed = null;
    //接收触屏手势的播放布局，锁定时移除其触屏监听
    private View mPlayerLayout = null;
    private VodCenterProgressWithTextView mCenterSettingPercentView = null;
    private VodCenterProgressWithTextView mCenterPlayProgressView = null;
    private VodNotifyLoadingCircle mVodNotifyLoadingCircle = null;
    private ViewGroup mSurfaceParent = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Both dialogs are created on first use and reused, so settings from an earlier show call
     * persist unless a later call overwrites them.
     */
    private TwoButtonDialog mXLTwoButtonDialog = null;
    private OneButtonDialog mXLOneButtonDialog = null;
    private VodPlayerFirstLoadingView mFirstLoadingView = null;

    //剧集列表
    private View mEpisodeListParentView = null;
    private ListView mLVEpisodeList = null;
    //触屏监听
    private TouchListenerProxy mTouchListenerProxy = null;


    /**
     * Which party currently holds the controls. Only one value is held at a time: each lock setter
     * moves from Locking_None to its own value and back, and ignores requests made while another
     * lock is held.
     */
    public enum ViewLockState {
        Locking_None,
        Locking_FirstLoading,
        Locking_PlayError,
        Locking_LockButton,
        Locking_LockBottomBar,
    }

 // 锁屏状态，自锁和被锁
    private ViewLockState mViewLockState = ViewLockState.Locking_None;
    private long mFirstLoadingStartShowTime = 0;//第一次载入菊花转开始时间


    /**
     * Wall-clock milliseconds from System.currentTimeMillis, reset by every showFirstLoading call,
     * including calls made while the overlay is already visible; it is 0 before the first call.
     */
    public final long getFirstLoadingStartShowTime() {
        return mFirstLoadingStartShowTime;
    }


    /**
     * Runs once the XML children exist. It binds every field the other methods use and records the
     * UI thread. An id missing from the layout leaves its field null, and only showLockTip,
     * showScaleTypeTip, showCircleLoading, hideCircleLoading, the subtitle methods and setPower
     * check for that.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Must be set before anything can call setMainButtonPlay from another thread, or those
        // calls cannot be told apart from UI-thread calls.
        mUiThread = Thread.currentThread();
        mSubtitle = (TextView) findViewById(R.id.vod_vob_subtitle);
        mSubtitleImage = (ImageView)findViewById(R.id.vod_vob_subtitle_image);
        mSystemTimeView = (TextView) findViewById(R.id.vod_player_system_time);
        mScaleTypeTip = findViewById(R.id.vod_scale_type_tip);
        mScaleTypeTipImage = (ImageView) findViewById(R.id.vod_scale_type_tip_image);
        mScaleTypeTipText = (TextView) findViewById(R.id.vod_scale_type_tip_text);
        mLockTip = findViewById(R.id.vod_lock_tip);
        mLockTipImage = (ImageView) findViewById(R.id.vod_lock_tip_image);
        mLockTipText = (TextView) findViewById(R.id.vod_lock_tip_text);
        mLockTipSubText = (TextView) findViewById(R.id.vod_lock_tip_sub_text);
        mTVTitle = (TextView) findViewById(R.id.vod_player_tv_title);
        mTVUrl = (TextView) findViewById(R.id.vod_player_tv_title_url);
        mTVTimeElap = (TextView) findViewById(R.id.vod_player_tv_time_elapsed);
        mVideoTotalTimeView = (TextView) findViewById(R.id.vod_player_tv_time_total);
        mVideoProgressSeekBar = (SeekBar) findViewById(R.id.vod_player_video_seekbar);
        mAudioSeekBar = (VerticalSeekBar) findViewById(R.id.vod_player_volume_seekbar);
        mAudioIndicator = (ImageView) findViewById(R.id.vod_player_volume_indicator);
        mBottomBarView = findViewById(R.id.vod_player_bottom_bar);
        mTopBarView = findViewById(R.id.vod_player_top_bar);
        mRightBarView = findViewById(R.id.vod_player_right_bar);
        mLeftBarView = findViewById(R.id.vod_player_left_bar);
        mSurfaceParent = (ViewGroup) findViewById(R.id.vod_player_surfaceparent);
        mBtnBack = (ImageButton) findViewById(R.id.vod_player_btn_back);
        mBtnForward = (ImageButton) findViewById(R.id.vod_player_btn_forward);
        mBtnRewind = (ImageButton) findViewById(R.id.vod_player_btn_rewind);
        mBtnMain = (ImageButton) findViewById(R.id.vod_player_btn_main);
        mBtnOrientation = (ImageButton) findViewById(R.id.vod_player_btn_orientation);
        mBtnSize = (ImageButton) findViewById(R.id.vod_player_btn_size);
        mBtnReplay = (ImageButton) findViewById(R.id.vod_player_btn_replay);
        mBtnLock = (ImageButton) findViewById(R.id.vod_player_btn_lock);
        mBtnChooseEpisode = (ToggleButton) findViewById(R.id.vod_player_btn_choose_episode);
        mBtnChooseEpisodeParent = findViewById(R.id.vod_player_btn_choose_episode_parent);
        mPBPower = (ProgressBar) findViewById(R.id.vod_player_pb_power);
        mTVSpeed = (TextView) findViewById(R.id.vod_player_tv_speed);
        mCenterSettingPercentView = (VodCenterProgressWithTextView) findViewById(R.id.vod_center_setting_percent);
        mCenterPlayProgressView = (VodCenterProgressWithTextView) findViewById(R.id.vod_center_play_progress);
        mVodNotifyLoadingCircle = (VodNotifyLoadingCircle) findViewById(R.id.vod_player_loading_circle);
        mPlayerLayout = findViewById(R.id.vod_player_layout);
        mFirstLoadingView = (VodPlayerFirstLoadingView) findViewById(R.id.vod_player_first_loading_view);
        mEpisodeListParentView = findViewById(R.id.vod_player_episode_list_layout);
        mLVEpisodeList = (ListView) findViewById(R.id.vod_player_episode_list);
        }
    //是否显示视频的地址
    private boolean isShowTVUrl(String url){

        if(url != null && !url.equals("") && url.trim().toLowerCase().startsWith("http://")){
            return true;
        }
        return false;
    }

    /**
     * 将毫秒数格式化为时间显示，例如HH:mm:ss
     * @param time
     * @return
     */
    private String formatTime(int time)
    {
        Context context = getContext();
        //转换为秒
        int second = 0;
        // Negative input yields the default placeholder string. Example: 3725000 ms gives 3725 s,
        // hour 1, minute 62 % 60 = 2 and second 5, formatted as 01, 02, 05. Hours are not wrapped,
        // so 100 hours or more print with three digits.
        if(time >= 0)
        {
            second = time / 1000;
            //转换为小时
            int hour = second / 3600;
            //转换为分
            int minute = (second / 60) % 60;
            //剩余秒数
            second = second % 60;
            StringBuilder strHour = new StringBuilder();
            StringBuilder strMinute =new StringBuilder();
            StringBuilder strSecond = new StringBuilder();
            // Each field is zero-padded to two digits; values of ten or more get no prefix.
            if (hour < 10)
            {
                strHour.append(0);
            }
            if (minute < 10)
            {
                strMinute.append(0);
            }
            if (second < 10)
            {
                strSecond.append(0);
            }
            strHour.append(hour);
            strMinute.append(minute);
            strSecond.append(second);
            // strHour is passed as a StringBuilder, and String.format renders it through toString
            // just like the other two.
            return String.format(context.getString(R.string.vod_time_format), strHour ,strMinute.toString(), strSecond.toString());
        }
        else
        {
            return context.getString(R.string.vod_time_format_default);
        }
    }

    private String formatTimeElap(int time, int elapsedTime)
    {
        Context context = getContext();
        // A non-positive total returns the whole default elapsed string. Otherwise both times are
        // formatted: a total of 90000 ms gives hour 0, minute 1 and second 30, while an elapsed
        // value of 0 falls back to the placeholder.
        if (time > 0)
        {
            String strFormat = formatTime(time);
            String strFormatElap = null;

            // An elapsed value of zero or less leaves strFormatElap null, and the isEmpty check
            // below replaces it.
            if ((elapsedTime > 0))
            {
                strFormatElap = formatTime(elapsedTime);
            }
            //没有可用的时间时，使用默认的时间显示值
            if (TextUtils.isEmpty(strFormatElap))
            {
                strFormatElap = context.getString(R.string.vod_time_format_default);
            }
            return String.format(context.getString(R.string.vod_time_format_elapsed), strFormat,strFormatElap);
        }
        else
        {
            return context.getString(R.string.vod_time_format_elapsed_default);
        }

    }



    private String formatSpeed(int speed) {
        // The integer division happens before widening, so the rate is truncated to whole units of
        // 1024, and zero or negative input gives 0. The value is capped at 4096, so the largest
        // text is 4 in the MB format. Example: 1572864 gives 1536, which is at least 1024 and
        // becomes 1.5 under the 0.# pattern; 500 gives 0 in the KB format.
        double dSpeed = 0;
        if (speed > 0)
            dSpeed = speed / 1024;
        if (dSpeed > 4 * 1024) {
            dSpeed = 4 * 1024;
        }
        DecimalFormat dfSpeed = new DecimalFormat("0.#");
        String strReturn = "";
        if (dSpeed >= 1024) {
            String strMB = dfSpeed.format(dSpeed / 1024);
            strReturn = String.format(getResources().getString(R.string.vod_speed_format_mb), strMB);
        } else {
            String strKB = dfSpeed.format(dSpeed);
            strReturn = String.format(getResources().getString(R.string.vod_speed_format_kb), strKB);
        }
        return strReturn;
    }


    public final void initTitle(VodPlayerParams playerParams){
        //初始化title
        if (playerParams != null &&
                playerParams.getCurrentEpisode() != null &&
                !TextUtils.isEmpty(playerParams.getCurrentEpisode().mTitle)) {
            // The switch has only a default branch, so every source type is treated the same way.
            StringBuilder builder = new StringBuilder();
            switch(playerParams.getSourceType()){
                default:
                    // Writes the shortened title back into the episode object, so later readers
                    // see it without the path. For example, /a/b/clip.part1.mp4 is stored as
                    // clip.part1.mp4 and displayed as clip.part1.
                    if(playerParams.getCurrentEpisode().mTitle.contains("/")){
                        int startIndex = playerParams.getCurrentEpisode().mTitle.lastIndexOf("/")+1;
                        // lastIndexOf is at least 0 here because of the contains check, so
                        // startIndex lies between 1 and the length and the guard always passes; a
                        // trailing slash leaves an empty title.
                        if(startIndex >=0 && startIndex <= playerParams.getCurrentEpisode().mTitle.length()){
                            playerParams.getCurrentEpisode().mTitle = playerParams.getCurrentEpisode().mTitle.substring(startIndex);
                        }
                    }
                    // Everything from the last dot onward is dropped, so a title whose only dot is
                    // its first character displays as empty.
                    if(playerParams.getCurrentEpisode().mTitle.contains(".")){
                        builder.append(playerParams.getCurrentEpisode().mTitle.substring(0,playerParams.getCurrentEpisode().mTitle.lastIndexOf(".")));
                    }else{
                        builder.append(playerParams.getCurrentEpisode().mTitle);
                    }
                    break;
            }
            mTVTitle.setText(builder.toString());
            mTVTitle.setVisibility(View.VISIBLE);
            if(isShowTVUrl(playerParams.getCurrentEpisode().mUrl)) {
                mTVUrl.setText(playerParams.getCurrentEpisode().mUrl);
                mTVUrl.setVisibility(View.VISIBLE);
            }else{
                mTVUrl.setVisibility(View.GONE);
            }
        } else {
            // Null params, a null episode or an empty title hide both lines with INVISIBLE, which
            // keeps their layout space, unlike the GONE used for the URL above.
            mTVTitle.setVisibility(View.INVISIBLE);
            mTVUrl.setVisibility(View.INVISIBLE);
        }

    }

    public final void showOneButtonDialog(String message, String text, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener onCancelListener) {
        if (mXLOneButtonDialog == null)
        {
            mXLOneButtonDialog = new OneButtonDialog(getContext());
        }
        // Each call makes the dialog non-cancelable by default, and only a supplied cancel
        // listener turns cancelling back on. A listener set by an earlier call is not removed when
        // a later call passes null, but the dialog then cannot be cancelled.
        mXLOneButtonDialog.setCancelable(false);
        mXLOneButtonDialog.setCanceledOnTouchOutside(false);
        mXLOneButtonDialog.setContentText(message);
        mXLOneButtonDialog.setBottomButtonText(text);
        mXLOneButtonDialog.setButtonListener(listener);
        if (onCancelListener != null)
        {
            mXLOneButtonDialog.setOnCancelListener(onCancelListener);
            mXLOneButtonDialog.setCancelable(true);
        }
        // Resizes the dialog window to half the display width once it is shown.
        mXLOneButtonDialog.setOnShowListener(new PopupHalfWidthOnShowListener(this));
        // If the dialog is already showing, the new text and listeners apply to it without
        // reopening it.
        if (!mXLOneButtonDialog.isShowing())
        {
            mXLOneButtonDialog.show();
        }
    }

    public final void switchEpisodeList()
    {
        // The episode list and the right bar share space. Opening the list hides the right bar and
        // cancels the pending control-bar hide, so the list stays up. Closing it restores the bar,
        // clears the toggle and restarts the three-second hide.
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE)
        {
            mRightBarView.setVisibility(View.VISIBLE);
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
            autoHideControlBar(true);
        }
        else
        {
            mRightBarView.setVisibility(View.GONE);
            mEpisodeListParentView.setVisibility(View.VISIBLE);
            autoHideControlBar(false);
        }
    }

    public final void hideEpisodeList()
    {
        // Same as the closing branch of switchEpisodeList, and does nothing when the list is
        // already hidden.
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE)
        {
            mRightBarView.setVisibility(View.VISIBLE);
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
            autoHideControlBar(true);
        }
    }

    private void setScreenLock(boolean enable, VodPlayerParams playerParams)
    {
        if (enable)
        {
            // Taken only from Locking_None, so a loading, error or bottom-bar lock blocks the
            // screen lock. Unlike the other locks it leaves the touch listener attached, and it
            // hides the orientation button instead of disabling it.
            if (mViewLockState == ViewLockState.Locking_None)
            {
                mViewLockState = ViewLockState.Locking_LockButton;

                mAudioSeekBar.setEnabled(false);
                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
                mBtnOrientation.setVisibility(View.GONE);
            }
        }
        else
        {
            // Only a screen lock is released here. The prev/next buttons are restored from the
            // episode flags rather than simply enabled.
            if (mViewLockState == ViewLockState.Locking_LockButton)
            {
                mViewLockState = ViewLockState.Locking_None;

                mAudioSeekBar.setEnabled(true);
                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(playerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
                mBtnOrientation.setVisibility(View.VISIBLE);
            }
        }
    }

    // 切换一键锁屏，fromUser为true时统计点击并显示锁屏提示
    public final void switchScreenLock(VodPlayerParams playerParams, boolean fromUser)
    {
        // Toggles only between Locking_None and Locking_LockButton; in any other lock state the
        // call does nothing. While locked, showControlBar brings back only the left bar and the
        // tip.
        if (mViewLockState == ViewLockState.Locking_None)
        {
            if (fromUser)
            {
                Analytics.onEvent(getContext(), 1, "player_click", "lock");
                // The tip appears only when the host context is a VodPlayActivity and the change
                // came from the user.
                if (getContext() instanceof VodPlayActivity)
                {
                    showLockTip(ViewLockState.Locking_LockButton);
                }
            }
            // Hides with animation, so the left bar stays LOCK_BAR_HIDE_DELAY longer before
            // sliding out.
            hideControlBar(true);
            setScreenLock(true, playerParams);
            mBtnLock.setImageResource(R.drawable.vod_player_btn_lock);
        }
        else if (mViewLockState == ViewLockState.Locking_LockButton)
        {
            if (fromUser)
            {
                Analytics.onEvent(getContext(), 1, "player_click", "unlock");
                if (getContext() instanceof VodPlayActivity)
                {
                    showLockTip(ViewLockState.Locking_None);
                }
            }
            setScreenLock(false, playerParams);
            // The lock is released through setScreenLock first, so that showControlBar sees
            // Locking_None and shows all bars instead of only the tip.
            showControlBar();
            mBtnLock.setImageResource(R.drawable.vod_player_btn_lock_open);
        }
    }

    public final void dimissVideoSeekBarThumb()
    {
        // Does nothing if the popup was never created or is already hidden.
        if (mPopupSeekTimeWindow != null && mPopupSeekTimeWindow.isShowing())
            mPopupSeekTimeWindow.dismiss();
    }

    //拖动进度条时，在进度条上方显示目标时间
    public final void updateVideoSeekBarThumb(SeekBar seekBar, int targetMSec)
    {
        if (mPopupSeekTimeWindow == null)
        {
            mPopupSeekTimeWindow = new SeekTimePopupWindow(getContext());
        }
        if (seekBar != null)
        {
            // 计算x、y坐标
            double f = ((double) seekBar.getProgress())
                    / seekBar.getMax();
            // showAsDropDown places the popup under the anchor's left edge plus the offset.
            // Passing -x2 puts the popup's left edge at bar width times f, minus half the popup
            // width, minus the thumb offset. Example: popup 100 wide, bar 600 wide, progress 50 of
            // 100, thumb offset 10: x2 = 50 - 300 + 10 = -240, so the x offset is 240.
            int x2 = (int) (((mPopupSeekTimeWindow.getContentWidth()) / 2) - (seekBar.getWidth() * f) + seekBar.getThumbOffset());
            // Negating the popup height plus the bar height lifts the popup from below the bar to
            // just above it.
            int y2 = mPopupSeekTimeWindow.getContentHeight() + seekBar.getHeight();
            String strTime = formatTime(targetMSec);
            // 设置时间
            mPopupSeekTimeWindow.setTimeText(strTime);
            // 显示或更新
            if (mPopupSeekTimeWindow.isShowing())
            {
                mPopupSeekTimeWindow.update(seekBar, (-x2), (-y2),-1, -1);
            }
            else
            {
                mPopupSeekTimeWindow.showAsDropDown(seekBar, (-x2), (-y2));
            }
            // 还要显示到下面的时间条里面

            mTVTimeElap.setText(strTime);
        }
    }

    /**
     * 显示用户是否允许连接蜂窝网络的询问
     *
     * @param message
     * @param leftButtonText
     * @param rightButtonText
     * @param leftClickListener
     * @param rightClickListener
     */
    public final void showWifiNotifyDialog(String message, String leftButtonText, String rightButtonText,
                                     final DialogInterface.OnClickListener leftClickListener, final DialogInterface.OnClickListener rightClickListener,
                                     final DialogInterface.OnCancelListener onCancelListener)
    {
        // Follows the same reuse and cancel rules as showOneButtonDialog: one TwoButtonDialog
        // instance serves every call, it is non-cancelable unless a cancel listener is passed, and
        // a dialog already showing only has its text and listeners replaced.
        if (mXLTwoButtonDialog == null)
        {
            mXLTwoButtonDialog = new TwoButtonDialog(getContext());
        }
        mXLTwoButtonDialog.setCancelable(false);
        mXLTwoButtonDialog.setCanceledOnTouchOutside(false);
        mXLTwoButtonDialog.setContentText(message);
        mXLTwoButtonDialog.setLeftButtonText(leftButtonText);
        mXLTwoButtonDialog.setLeftButtonListener(leftClickListener);
        mXLTwoButtonDialog.setRightButtonText(rightButtonText);
        mXLTwoButtonDialog.setRightButtonListener(rightClickListener);
        if (onCancelListener != null)
        {
            mXLTwoButtonDialog.setOnCancelListener(onCancelListener);
            mXLTwoButtonDialog.setCancelable(true);
        }
        mXLTwoButtonDialog.setOnShowListener(new DialogHalfWidthOnShowListener(this));
        if (!mXLTwoButtonDialog.isShowing())
        {
            mXLTwoButtonDialog.show();
        }
    }

    public final boolean isNetworkDialogShowing()
    {
        // Reports on the two-button dialog used by showWifiNotifyDialog; false before its first
        // use.
        if (mXLTwoButtonDialog != null)
        {
            return mXLTwoButtonDialog.isShowing();
        }
        else
        {
            return false;
        }
    }

    public final void mediaPlayerPrepared(int currentPosition, int duration)
    {
        String strCurrent = formatTime(currentPosition);
        String strDuration = formatTime(duration);
        mTVTimeElap.setText(strCurrent);
        mVideoTotalTimeView.setText(strDuration);
        // From here the seek bar's scale is the duration. The bar is enabled directly, whatever
        // lock state is held.
        mVideoProgressSeekBar.setMax(duration);
        mVideoProgressSeekBar.setEnabled(true);
        mVideoProgressSeekBar.setProgress(currentPosition);
        // Auto-hide starts only when playback begins at 0; a non-zero start position leaves the
        // bars as they were.
        if (currentPosition == 0)
        {
            autoHideControlBar(true);
        }
    }

    public final void setMainButtonEnable(boolean enable)
    {
        mBtnMain.setEnabled(enable);
        // When disabled, the button shows a non-interactive icon that matches the remembered play
        // state. Enabling happens before setMainButtonPlay is called, because setMainButtonPlay
        // ignores a disabled button.
        if (!enable)
        {
            if (mIsMainBtnPlay)
            {
                mBtnMain.setImageResource(R.drawable.vod_player_btn_play_none);
            }
            else
            {
                mBtnMain.setImageResource(R.drawable.vod_player_btn_pause_none);
            }
        }
        else
        {
            // Reapplies the remembered state now that the button is enabled, which restores the
            // pressable selector.
            setMainButtonPlay(mIsMainBtnPlay);
        }
    }

    public final void setMainButtonPlay(boolean isPlay) {
        // 非UI线程调用时，转到UI线程执行
        if (Thread.currentThread() != mUiThread)
        {
            // Reposts the call through MainButtonPlayRunnable so the button is touched only on the
            // UI thread; the caller returns before the icon changes.
            post(new MainButtonPlayRunnable(this, isPlay));
        }
        else
        {
            // A disabled button keeps its greyed icon and mIsMainBtnPlay is not updated. A
            // play/pause change arriving during a lock is therefore lost, and re-enabling shows
            // the older state.
            if (mBtnMain.isEnabled())
            {
                mIsMainBtnPlay = isPlay;
                if (isPlay)
                {
                    mBtnMain.setImageResource(R.drawable.vod_player_btn_play_selector);
                }
                else
                {
                    mBtnMain.setImageResource(R.drawable.vod_player_btn_pause_selector);
                }
            }
        }
    }

    /**
     * Carries the requested state across the post. It is a static class holding an explicit view
     * reference.
     */
    private static final class MainButtonPlayRunnable implements Runnable
    {
        private boolean isPlay;
        private VodPlayerView view;
        public MainButtonPlayRunnable(VodPlayerView view, boolean isPlay)
        {
            this.isPlay = isPlay;
            this.view = view;
        }
        @Override
        public void run()
        {
            this.view.setMainButtonPlay(this.isPlay);
        }
    }

    public final void setNextButtonEnable(boolean enable)
    {
        mBtnForward.setEnabled(enable);
    }

    public final void setPriviousButtonEnable(boolean enable)
    {
        mBtnRewind.setEnabled(enable);
    }

    public final void setPrevNextBtnEnable(VodPlayerParams playerParams){
        // Enables each button from the current episode's mHavePrev and mHaveNext flags. With null
        // params or a null episode, both buttons keep their current enabled state.
        if (null != playerParams && null != playerParams.getCurrentEpisode()) {
            boolean prevEnable = playerParams.getCurrentEpisode().mHavePrev;
            boolean nextEnable = playerParams.getCurrentEpisode().mHaveNext;

            setPriviousButtonEnable(prevEnable);
            setNextButtonEnable(nextEnable);
        }
    }

    public final void setPrevNextBtnVisibility(boolean enable)
    {
        // Changes visibility, not the enabled state; GONE removes both buttons from the layout.
        if (enable)
        {
            mBtnRewind.setVisibility(View.VISIBLE);
            mBtnForward.setVisibility(View.VISIBLE);
        }
        else
        {
            mBtnRewind.setVisibility(View.GONE);
            mBtnForward.setVisibility(View.GONE);
        }
    }

    public final void setPlayErrorLock(boolean enable)
    {
        if (enable)
        {
            // Taken only from Locking_None. It removes touch gestures and disables the seek, size,
            // lock and orientation controls, but leaves the main, prev and next buttons as they
            // were.
            if (mViewLockState == ViewLockState.Locking_None)
            {
                mViewLockState = ViewLockState.Locking_PlayError;

                mPlayerLayout.setOnTouchListener(null);
                mVideoProgressSeekBar.setEnabled(false);
                mBtnSize.setEnabled(false);
                mBtnLock.setEnabled(false);
                mBtnOrientation.setEnabled(false);
            }
        }
        else
        {
            if (mViewLockState == ViewLockState.Locking_PlayError)
            {
                mViewLockState = ViewLockState.Locking_None;

                // Restores the proxy created in initListener; if initListener has not run yet, the
                // proxy is still null.
                mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
                mVideoProgressSeekBar.setEnabled(true);
                mBtnSize.setEnabled(true);
                mBtnLock.setEnabled(true);
                mBtnOrientation.setEnabled(true);
            }
        }
    }

    public final void setFirstLoadingLock(boolean enable, VodPlayerParams playerParams)
    {
        if (enable)
        {
            // The broadest lock: gestures are off and every playback control is disabled.
            // Releasing it restores prev/next from the episode flags.
            if (mViewLockState == ViewLockState.Locking_None)
            {
                mViewLockState = ViewLockState.Locking_FirstLoading;

                mPlayerLayout.setOnTouchListener(null);
                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
                mBtnLock.setEnabled(false);
                mBtnOrientation.setEnabled(false);
            }
        }
        else
        {
            if (mViewLockState == ViewLockState.Locking_FirstLoading)
            {
                mViewLockState = ViewLockState.Locking_None;

                mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(playerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
                mBtnLock.setEnabled(true);
                mBtnOrientation.setEnabled(true);
            }
        }
    }

    public final void setBottomBarLock(boolean enable, VodPlayerParams playerParams)
    {
        if (enable)
        {
            // Keeps gestures and the lock and orientation buttons active while disabling the
            // bottom-bar controls and episode choice. clearAllLocks does not release this state,
            // so only setBottomBarLock(false, ...) leaves it.
            if (mViewLockState == ViewLockState.Locking_None)
            {
                mViewLockState = ViewLockState.Locking_LockBottomBar;

                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
                mBtnChooseEpisode.setEnabled(false);
            }
        }
        else
        {
            if (mViewLockState == ViewLockState.Locking_LockBottomBar)
            {
                mViewLockState = ViewLockState.Locking_None;

                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(playerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
                mBtnChooseEpisode.setEnabled(true);
            }
        }
    }

    public final void initEpisodeList(ListAdapter adapter, String ChosenUrl, AdapterView.OnItemClickListener listener)
    {
        // adapter must be non-null, and every item must be an EpisodeInfo.SingleResourceData with a
        // non-null mUrl. An empty adapter only hides the choose button and leaves the old list in
        // place.
        if (adapter.getCount() > 0)
        {
            // 调节列表的宽度
            int maxWidth = 0;
            // 选中的URL，需要选中该条目
            int selectedIndex = 0;
            for (int i = 0; i < adapter.getCount(); ++i)
            {
                // Each row is built without a convertView and measured with unspecified size specs
                // (0, 0) to get its natural width; these views are not kept afterwards.
                View view = adapter.getView(i, null, mLVEpisodeList);
                EpisodeInfo.SingleResourceData data = (EpisodeInfo.SingleResourceData) adapter.getItem(i);
                // The last row whose URL matches wins; with no match the list starts at row 0.
                if (data.mUrl.equals(ChosenUrl))
                {
                    selectedIndex = i;
                }
                view.measure(0, 0);
                int width = view.getMeasuredWidth();
                if (width > maxWidth)
                {
                    maxWidth = width;
                }
            }
            // The width is clamped between the two dimens. For example, natural widths of 80 and
            // 260 with a min of 120 and a max of 240 give 240.
            int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.vod_player_episode_list_min_width);
            int defaultWidth = getContext().getResources().getDimensionPixelSize(R.dimen.vod_player_episode_list_max_width);
            if (maxWidth < minWidth)
            {
                maxWidth = minWidth;
            }
            if (maxWidth > defaultWidth)
            {
                maxWidth = defaultWidth;
            }
            mBtnChooseEpisode.setVisibility(View.VISIBLE);
            mLVEpisodeList.setAdapter(adapter);
            mLVEpisodeList.setOnItemClickListener(listener);
            // The clamped width is applied to the list's parent layout, not to the ListView
            // itself.
            ViewGroup.LayoutParams layoutParams = mEpisodeListParentView.getLayoutParams();
            layoutParams.width = maxWidth;
            mEpisodeListParentView.setLayoutParams(layoutParams);
            mLVEpisodeList.setSelection(selectedIndex);
        }
        else
        {
            mBtnChooseEpisode.setVisibility(View.GONE);
        }
    }

    public final void updateProgress(int currentPlayTime, String strSystemTime, int nSpeed) {
        // Each part is optional: a negative time, empty clock text or negative speed leaves that
        // view unchanged, so one call can update any subset.
        if (currentPlayTime >= 0)
        {
            mTVTimeElap.setText(formatTime(currentPlayTime));
            mVideoProgressSeekBar.setProgress(currentPlayTime);
        }
        if (!TextUtils.isEmpty(strSystemTime))
        {
            mSystemTimeView.setText(strSystemTime);
        }
        if (nSpeed >= 0)
        {
            mTVSpeed.setText(formatSpeed(nSpeed));
        }
    }

    public final void performChooseEpisodeClick()
    {
        // Goes through the real click path, so the shared listener from initListener handles it,
        // and a ToggleButton's performClick also flips its checked state. The call is ignored
        // while a bottom-bar lock has disabled the button.
        if (mBtnChooseEpisode.isEnabled())
        {
            mBtnChooseEpisode.performClick();
        }
    }

    public final void showCenterProgressWithTextView(int counterPosition, int duration)
    {
        // Initialises the view only when it is hidden. While it is up, later positions must go
        // through updateCenterProgressWithText, which does nothing once the view is hidden.
        if (mCenterPlayProgressView.getVisibility() != View.VISIBLE)
        {
            String text = formatTime(counterPosition);
            mCenterPlayProgressView.init(counterPosition, duration, text);
            mCenterPlayProgressView.setVisibility(View.VISIBLE);
            mCenterPlayProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
        }
    }

    public final void updateCenterProgressWithText(int counterPosition)
    {
        if (mCenterPlayProgressView.getVisibility() == View.VISIBLE)
        {
            String text = formatTime(counterPosition);
            mCenterPlayProgressView.setProgress(counterPosition);
            mCenterPlayProgressView.setText(text);
        }
    }

    public final void showCenterProgressView(VodCenterProgressView.CenterProgressType type, int counterPosition, int duration)
    {
        if (mCenterSettingPercentView.getVisibility() != View.VISIBLE)
        {
            // The text always starts at 0%, whatever counterPosition is; updateCenterProgressView
            // replaces it.
            mCenterSettingPercentView.init(counterPosition, duration, "0%");
            mCenterSettingPercentView.setVisibility(View.VISIBLE);
            mCenterSettingPercentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
        }
    }

    public final void updateCenterProgressView(int counterPosition, int resId)
    {
        if (mCenterSettingPercentView.getVisibility() == View.VISIBLE)
        {
            mCenterSettingPercentView.setProgress(counterPosition);
            // Example: 35 becomes "35 %", with a space, because %% emits a literal percent sign.
            mCenterSettingPercentView.setText(String.format("%d %%", counterPosition));
            mCenterSettingPercentView.setImageResource(resId);
        }
    }

    public final boolean isCenterProgressViewShown()
    {
        // Either center overlay counts; null fields are treated as hidden.
        return (mCenterSettingPercentView != null && mCenterSettingPercentView.getVisibility() == View.VISIBLE)
                || (mCenterPlayProgressView != null && mCenterPlayProgressView.getVisibility() == View.VISIBLE);
    }

    public final void showLockTip(ViewLockState type)
    {
        if (mLockTip != null)
        {
            // Only Locking_LockButton and Locking_None set the content below; any other type shows
            // the tip with whatever content it last had.
            mLockTip.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the one-second countdown on repeated calls.
            removeCallbacks(mHideLockTipRunnable);
            postDelayed(mHideLockTipRunnable, LOCK_TIP_HIDE_DELAY);
            //首先Load相应Drawable和text
            if(type == ViewLockState.Locking_LockButton)
            {
                mLockTipImage.setImageResource(R.drawable.vod_player_toast_lock);
                mLockTipText.setText(getContext().getString(R.string.vod_toast_play_lock));
                mLockTipSubText.setText(getContext().getString(R.string.vod_toast_play_unlock_tips));
            }
            if(type == ViewLockState.Locking_None)
            {
                mLockTipImage.setImageResource(R.drawable.vod_player_toast_unlock);
                mLockTipText.setText(getContext().getString(R.string.vod_toast_play_unlock));
                mLockTipSubText.setText("");
            }
        }
    }

    /**
     * Only hides the tip, so its content stays in place for the next showLockTip.
     */
    static class LockTipHider implements Runnable
    {
        private VodPlayerView view;
        LockTipHider(VodPlayerView view)
        {
            this.view = view;
        }
        public void run()
        {
            this.view.mLockTip.setVisibility(View.GONE);
        }
    }


  //自动隐藏左侧栏，或取消自动隐藏
    public final void autoHideLeftBar(boolean isHide)
    {
        // Both branches cancel first, so at most one left-bar hide is pending and each new request
        // restarts the delay.
        if (isHide)
        {
            removeCallbacks(mHideLeftBarRunnable);
            postDelayed(mHideLeftBarRunnable, LOCK_BAR_HIDE_DELAY);
        }
        else
        {
            removeCallbacks(mHideLeftBarRunnable);
        }
    }

    /**
     * Uses INVISIBLE, so the bar keeps its layout space. The visibility is set before the
     * slide-out animation starts.
     */
    static class LeftBarHider implements Runnable
    {
        private VodPlayerView view;
        LeftBarHider(VodPlayerView view)
        {
            this.view = view;
        }
        public void run()
        {
            view.mLeftBarView.setVisibility(View.INVISIBLE);
            view.mLeftBarView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.vod_control_bar_left_out));
        }
    }

    //控制栏是否显示
    public final boolean isControlBarVisible()
    {
        // Judged by the bottom bar alone; the top and right bars are not consulted, and the right
        // bar is hidden while the episode list is open.
        return mBottomBarView.getVisibility() == View.VISIBLE;
    }

    public final void showControlBar()
    {
        // 显示时先取消自动隐藏
        autoHideControlBar(false);
        // Also cancels the left bar's pending hide, then slides the bar in if needed; the left bar
        // appears even under the screen lock.
        autoHideLeftBar(false);
        if (mLeftBarView.getVisibility() != View.VISIBLE)
        {
            mLeftBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_left_in));
            mLeftBarView.setVisibility(View.VISIBLE);
        }
        //如果是锁屏，则就只显示锁的图标
        if(mViewLockState == ViewLockState.Locking_LockButton)
        {
            // Under the screen lock only the tip is shown; the top, bottom and right bars stay
            // hidden.
            if (getContext() instanceof VodPlayActivity) {
                showLockTip(ViewLockState.Locking_LockButton);
            }
        }
        else
        {
            //如果控制栏已经显示，则不显示；否则显示
            if (mBottomBarView.getVisibility() != View.VISIBLE)
            {
                // All three bars are animated in together, keyed on the bottom bar's visibility.
                mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_top_in));
                mBottomBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_bottom_in));
                mRightBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_right_in));
                mBottomBarView.setVisibility(View.VISIBLE);
                mTopBarView.setVisibility(View.VISIBLE);
                mRightBarView.setVisibility(View.VISIBLE);
                if (getContext() instanceof VodPlayActivity) {
                    // The volume slider is refreshed from the activity each time the bars appear,
                    // so it shows the activity's current value rather than the last value set
                    // here.
                    int volume = ((VodPlayActivity) getContext()).getVolumeProgress();
                    mAudioSeekBar.setProgress(volume);
                }
            }
        }
    }

    public final ViewLockState getLockState(){
        return mViewLockState;
    }

    public final void setVolBtnBgSilence(boolean isSilence)
    {
        // The silence icon stands for muted, the selector for anything else; initListener picks
        // one from currentVolume <= 0.
        if (isSilence)
        {
            mAudioIndicator.setImageResource(R.drawable.vod_player_btn_vol_silence);
        }
        else
        {
            mAudioIndicator.setImageResource(R.drawable.vod_player_btn_vol_selector);
        }
    }

    public final void setVolProgress(int volProgress)
    {
        mAudioSeekBar.setProgress(volProgress);
    }

    /**
     * Hides only the scale tip, leaving its image and text for the next showScaleTypeTip.
     */
    static class ScaleTypeTipHider implements Runnable
    {
        VodPlayerView view;
        public ScaleTypeTipHider(VodPlayerView view)
        {
            this.view = view;
        }
        public void run()
        {
            this.view.mScaleTypeTip.setVisibility(View.GONE);
        }
    }

    //自动隐藏控制栏，或取消自动隐藏
    public final void autoHideControlBar(boolean isHide)
    {
        // Uses the same cancel-then-post pattern as autoHideLeftBar. Showing the bars, toggling
        // the episode list and preparing playback all restart or cancel this one pending hide.
        if (isHide)
        {
            removeCallbacks(mHideControlBarRunnable);
            postDelayed(mHideControlBarRunnable, CONTROL_BAR_HIDE_DELAY);
        }
        else
        {
            removeCallbacks(mHideControlBarRunnable);
        }
    }

    /**
     * Hides with animation, so the left bar stays another LOCK_BAR_HIDE_DELAY after the other bars
     * go.
     */
    static class ControlBarHider implements Runnable
    {
        private VodPlayerView view;
        ControlBarHider(VodPlayerView view)
        {
            this.view = view;
        }
        public void run()
        {
            // 要先隐藏控制栏
            view.hideControlBar(true);
        }
    }

    public final void hideControlBar(boolean isAnimation)
    {
        // 要先取消mHideControlBarRunnable
        autoHideControlBar(false);
        autoHideLeftBar(false);
        //1. 左侧栏显示时，延迟或立即隐藏
        if (mLeftBarView.getVisibility() == View.VISIBLE)
        {
            // isAnimation only chooses between a delayed and an immediate left-bar hide; the top,
            // bottom, right and episode views below are always animated out.
            if (isAnimation)
            {
                // Posted directly rather than through autoHideLeftBar; the cancel above has
                // already cleared any earlier post.
                postDelayed(mHideLeftBarRunnable, LOCK_BAR_HIDE_DELAY);
            }
            else
            {
                // Runs the hider synchronously, so the left bar starts its slide-out animation
                // now.
                mHideLeftBarRunnable.run();
            }
        }
        //2. 隐藏已显示的上下控制栏
        if (mBottomBarView.getVisibility() == View.VISIBLE)
        {
            mBottomBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_bottom_out));
            mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_top_out));
            mBottomBarView.setVisibility(View.GONE);
            mTopBarView.setVisibility(View.GONE);
        }
        if (mRightBarView.getVisibility() == View.VISIBLE)
        {
            mRightBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_right_out));
            mRightBarView.setVisibility(View.GONE);
        }
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE)
        {
            // Closing the episode list here also unchecks the toggle, like hideEpisodeList, but
            // the right bar stays hidden.
            mEpisodeListParentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_right_out));
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
        }
    }

    public final void switchControlBarVisibleAutoHide(){
        //如果控制条已经显示,则隐藏控制条
        if (isControlBarVisible()){
            // Hiding from here takes the left bar down at once, while showing always restarts the
            // three-second auto-hide.
            hideControlBar(false);
        }else {
            showControlBar();
            autoHideControlBar(true);
        }
    }

    public final boolean isFirstLoadingShown()
    {
        return mFirstLoadingView.getVisibility() == View.VISIBLE;
    }

    public final boolean isFirstLoadingErrorShown()
    {
        // The error state is the overlay visible with its progress bar off, which is what
        // showFirstLoadingError leaves behind.
        return  (isFirstLoadingShown() && !mFirstLoadingView.isProgressBarVisible());
    }

    public final void showFirstLoadingError(String text)
    {
        // Does not make the overlay visible; it only changes the content of one already shown by
        // showFirstLoading.
        mFirstLoadingView.setProgressBarVisible(false);
        mFirstLoadingView.showCenterText(text);
    }

    public final void hideFirstLoading()
    {
        // Fades the overlay out only if it is visible; showFirstLoading's GONE check then lets it
        // appear again.
        if (mFirstLoadingView.getVisibility() == View.VISIBLE)
        {
            mFirstLoadingView.setVisibility(View.GONE);
            mFirstLoadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }
    }

    public final void setFirstLoadingProgress(int progress)
    {
        // Progress sent while the overlay is hidden is dropped.
        if (mFirstLoadingView.getVisibility() == View.VISIBLE)
        {
            mFirstLoadingView.setLoadingProgress(progress);
        }
    }

    public final void showFirstLoading(int resId, final LoadingInfoListener listener)
    {
        // Resolves the resource as a CharSequence, so styled text is kept.
        CharSequence text = getContext().getResources().getText(resId);
        showFirstLoading(text, listener);
    }

    public final void showFirstLoading(final CharSequence text, final LoadingInfoListener listener)
    {
        // Checks for GONE specifically, so an INVISIBLE overlay would not be reset or animated.
        // The title text, listener and start time are refreshed on every call, even when the
        // overlay is already shown.
        if (mFirstLoadingView.getVisibility() == View.GONE)
        {
            mFirstLoadingView.setVisibility(View.VISIBLE);
            mFirstLoadingView.setProgressBarVisible(true);
            mFirstLoadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
        }
        mFirstLoadingStartShowTime = System.currentTimeMillis();
        // 保存text
        mFirstLoadingView.setTitleText(text);
        mFirstLoadingView.init(listener);
    }

    public final void showCircleLoading(int resId)
    {
        if (mVodNotifyLoadingCircle != null)
        {
            mVodNotifyLoadingCircle.setProHintStr(getContext().getString(resId));
            mVodNotifyLoadingCircle.show();
        }
    }


    public final void hideCircleLoading()
    {
        if (mVodNotifyLoadingCircle != null)
        {
            mVodNotifyLoadingCircle.hide();
        }
    }

    public final void updateCircleLoadingPercent(int resId, int percent)
    {
        // Ignored unless the circle is showing. The percent is clamped to 0..100 and appended
        // after a space; for example, 130 with hint text X gives "X 100%".
        if (mVodNotifyLoadingCircle.isShowing())
        {
            if (percent < 0)
            {
                percent = 0;
            }
            else if (percent > 100)
            {
                percent = 100;
            }
            String hint = getContext().getString(resId);
            String strPercent = String.format("%1$d%%", percent);
            StringBuilder builder = new StringBuilder();
            builder.append(hint).append(" ").append(strPercent);
            mVodNotifyLoadingCircle.setProHintStr(builder.toString());
        }
    }

    public final void updateSecondProgress(int progress){
        // Drawn against the same max as the main progress, the duration set by
        // mediaPlayerPrepared.
        mVideoProgressSeekBar.setSecondaryProgress(progress);
    }

    public final boolean createSurfaceView()
    {
        // Returns true only when a new surface was created and added; a call while one exists
        // returns false and adds nothing. The surface fills mSurfaceParent until setScreenSize
        // replaces its layout params.
        if (mSurfaceView == null){
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
            mSurfaceParent.addView(mSurfaceView);
            return true;
        }
        return false;
    }

    public final SurfaceHolder getSurfaceHolder(){
        // Null until createSurfaceView has run, and again after removeSurfaceView.
        if(mSurfaceView != null){
            return mSurfaceView.getHolder();
        }
        return null;
    }

    public final void removeSurfaceView(){
        if(mSurfaceView != null){
            // Clears every child of the surface parent, not just the surface, and drops the
            // reference so createSurfaceView can build a new one.
            mSurfaceParent.removeAllViews();
            mSurfaceView = null;
        }
    }

    public final void setPower(int nPowerQuantity) {
        // A layout without the power bar skips the update.
        if(mPBPower != null)
            mPBPower.setProgress(nPowerQuantity);
    }

    public final void updateSubtitle(Spanned text, long showMillis) {
        // Passes no bitmap, so any image subtitle is cleared along with setting the text.
        updateSubtitle(null, text, showMillis);
    }

    public final void updateSubtitle(Bitmap vobSubBitmap, final Spanned text, final long showMillis) {
        if (mSubtitle != null && mSubtitleImage != null) {
            // 先取消上一次的清除定时器
            Timer timer = (Timer)mSubtitle.getTag();
            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Exception ignored) {
                }
            }
            if (text != null) {
                mSubtitle.setText(text);
            }
            else {
                mSubtitle.setText("");
            }
            // A null bitmap clears the image.
            mSubtitleImage.setImageBitmap(vobSubBitmap);
            // A clear is scheduled for any bitmap, or for text with a positive duration. Text with
            // showMillis of zero or less stays until the next call. Each schedule starts a new
            // Timer with its own background thread.
            if (vobSubBitmap != null || (text != null && showMillis > 0)) {
                timer = new Timer();
                mSubtitle.setTag(timer);
                timer.schedule(new SubtitleClearTask(this), showMillis);
            }
        }
    }

    public final void updateSubtitle(String newSubTitle, int color, long showMillis) {
        updateSubtitle(null, Spannable.Factory.getInstance().newSpannable(newSubTitle), showMillis);
        if (mSubtitle != null) {
            // The color is applied after the text and stays on the TextView for later subtitles
            // until it is changed.
            mSubtitle.setTextColor(color);
        }
    }

    public final void showScaleTypeTip()
    {
        // Only shows the tip and restarts its one-second countdown; setScreenSize fills in its
        // content.
        if (mScaleTypeTip != null)
        {
            mScaleTypeTip.setVisibility(View.VISIBLE);
            removeCallbacks(mHideScaleTypeTipRunnable);
            postDelayed(mHideScaleTypeTipRunnable, SCALE_TIP_HIDE_DELAY);
        }
    }

    public final void clearAllLocks(VodPlayerParams playerParams)
    {
        // Each release acts only on its own state, so at most one of the three calls changes
        // anything, and Locking_LockBottomBar survives.
        setFirstLoadingLock(false, playerParams);
        setPlayErrorLock(false);
        setScreenLock(false, playerParams);
    }


    public final void setSpeedViewVisible(boolean visble){
        if(visble)
            mTVSpeed.setVisibility(View.VISIBLE);
        else
            mTVSpeed.setVisibility(View.GONE);
    }


    public final void setOrientationBtnState(int id) {
        // 0 and 1 pick the icons; any other id leaves the button unchanged.
        if (id == 0)
        {
            mBtnOrientation.setImageResource(R.drawable.vod_player_btn_orientation_horizontal_selector);
        }
        else if(id == 1)
        {
            mBtnOrientation.setImageResource(R.drawable.vod_player_btn_orientation_vertical_selector);
        }
    }

    public final void setScreenSize(int size, int videoWidth, int videoHeight)
    {

        // Does nothing until createSurfaceView has run, including the button and tip updates.
        if (mSurfaceView != null)
        {
            // Size codes: 1 is full, 3 is cut, and anything else gets the auto/suite icons and
            // text. The tip content is prepared here but shown by showScaleTypeTip.
            if (size == 1)
            {
                mBtnSize.setImageResource(R.drawable.vod_player_btn_size_full_selector);
                mScaleTypeTipImage.setImageResource(R.drawable.vod_player_size_toast_full);
                mScaleTypeTipText.setText(getContext().getString(R.string.vod_scale_type_full));
            }
            else if (size == 3)
            {
                mBtnSize.setImageResource(R.drawable.vod_player_btn_size_cut_selector);
                mScaleTypeTipImage.setImageResource(R.drawable.vod_player_size_toast_cut);
                mScaleTypeTipText.setText(getContext().getString(R.string.vod_scale_type_cut));
            }
            else
            {
                mBtnSize.setImageResource(R.drawable.vod_player_btn_size_suite_selector);
                mScaleTypeTipImage.setImageResource(R.drawable.vod_player_size_toast_suite);
                mScaleTypeTipText.setText(getContext().getString(R.string.vod_scale_type_auto));
            }
            if (videoWidth > 0 && videoHeight > 0) {
                LayoutParams lay = new LayoutParams(videoWidth, videoHeight);
                int screenWidth = VodPlayActivity.getScreenWidth(getContext());
                int screenHeight = VodPlayActivity.getScreenHeight(getContext());
                // An oversized surface gets equal negative margins to centre it. Example: screen
                // width 1080 and video width 1440 give (1080 - 1440) / 2 = -180 on each side.
                // Width is tested first, so when both sides overflow only horizontal margins are
                // set.
                if (videoWidth > screenWidth) {
                    int wMargin = (screenWidth - videoWidth)/2;
                    lay.setMargins(wMargin, 0, wMargin, 0);
                } else if (videoHeight > screenHeight) {
                    int hMargin = (screenHeight - videoHeight)/2;
                    lay.setMargins(0, hMargin, 0, hMargin);
                } else {
                    lay.setMargins(0, 0, 0, 0);
                }
                mSurfaceView.setLayoutParams(lay);
            }
        }
    }

    public final void hideCenterProgressView()
    {
        // Each center overlay is faded out only if it is visible, so repeated calls cause no extra
        // animation.
        if (mCenterSettingPercentView.getVisibility() == View.VISIBLE)
        {
            mCenterSettingPercentView.setVisibility(View.GONE);
            mCenterSettingPercentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }
        if (mCenterPlayProgressView.getVisibility() == View.VISIBLE)
        {
            mCenterPlayProgressView.setVisibility(View.GONE);
            mCenterPlayProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }
    }

    /**
     * Sets the dialog window to half the display width in pixels when shown; the controller view
     * is used only for its resources.
     */
    static class PopupHalfWidthOnShowListener implements DialogInterface.OnShowListener
    {
        private View mController;
        PopupHalfWidthOnShowListener(View controller)
        {
            mController = controller;
        }
        @Override
        public void onShow(DialogInterface dialog)
        {
            android.view.WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
            lp.width = mController.getResources().getDisplayMetrics().widthPixels / 2;
            ((Dialog) dialog).getWindow().setAttributes(lp);
        }
    }

    /**
     * Does the same as PopupHalfWidthOnShowListener; this one is attached to the two-button
     * dialog.
     */
    static class DialogHalfWidthOnShowListener implements DialogInterface.OnShowListener
    {
        private View mController;

        DialogHalfWidthOnShowListener(View controller)
        {
            mController = controller;
        }

        @Override
        public void onShow(DialogInterface dialog)
        {
            android.view.WindowManager.LayoutParams lp = ((Dialog) dialog).getWindow().getAttributes();
            lp.width = mController.getResources().getDisplayMetrics().widthPixels / 2;
            ((Dialog) dialog).getWindow().setAttributes(lp);
        }
    }

    /**
     * Runs on the Timer's thread, so it posts to the subtitle view and clears the text and image
     * on the UI thread.
     */
    static class SubtitleClearTask extends TimerTask {

        private VodPlayerView view;
        SubtitleClearTask(VodPlayerView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.mSubtitle.post(new Runnable() {
                public void run() {
                    view.mSubtitle.setText("");
                    view.mSubtitleImage.setImageBitmap(null);
                }
            });
        }
    };

    /**
     * Standard view constructors; none of them binds children, which happens in onFinishInflate.
     */
    public VodPlayerView(Context context) {
        super(context);
    }

    public VodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public final void initListener(int currentVolume, String systemTimeText, VodPlayerParams playerParams,
                                   OnClickListener clickListener, TouchGestureCallback touchCallback,
                                   SeekBar.OnSeekBarChangeListener seekBarChangeListener, SeekBar.OnSeekBarChangeListener volumeChangeListener){

        // When player params are supplied, the speed text starts hidden; setSpeedViewVisible can
        // show it again.
        if (playerParams != null) {
            mTVSpeed.setVisibility(View.GONE);
        }

        //返回按钮监听
        mBtnBack.setOnClickListener(clickListener);
        //下一集按钮监听
        mBtnForward.setOnClickListener(clickListener);
        //前一集按钮监听
        mBtnRewind.setOnClickListener(clickListener);
        //播放按钮监听
        mBtnMain.setOnClickListener(clickListener);
        //重播按钮监听
        mBtnReplay.setOnClickListener(clickListener);
        //横竖屏按钮监听
        mBtnOrientation.setOnClickListener(clickListener);
        //画面大小按钮
        mBtnSize.setOnClickListener(clickListener);
        // 锁屏按钮
        mBtnLock.setOnClickListener(clickListener);
        // 选集按钮
        mBtnChooseEpisode.setOnClickListener(clickListener);
        // All the buttons, the episode toggle's parent and the volume icon share one listener,
        // which has to tell them apart by view.
        mBtnChooseEpisodeParent.setOnClickListener(clickListener);
        //音量监听
        mAudioIndicator.setOnClickListener(clickListener);


        //手势监听
        mTouchListenerProxy = new TouchListenerProxy();
        // The proxy is kept in a field because the error and first-loading locks detach it and
        // re-attach this same instance.
        mTouchListenerProxy.setListener(touchCallback);
        mPlayerLayout.setOnTouchListener(mTouchListenerProxy);

        // 0. 底部SeekBar
        mVideoProgressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Resets progress to 0; the max is set separately by mediaPlayerPrepared.
        mVideoProgressSeekBar.setProgress(0);

        //1. 音量SeekBar的事件，用此进行音量调节
        mAudioSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        mAudioSeekBar.setProgress(currentVolume);
        //初始化音量图标
        if (currentVolume <= 0)
        {
            setVolBtnBgSilence(true);
        }
        else
        {
            setVolBtnBgSilence(false);
        }

        //控制栏的触屏监听
        mBottomBarView.setOnTouchListener(new VodPlayerTouchConsumer(this));
        // The bottom and right bars get their own touch listeners, separate from the gesture proxy
        // on mPlayerLayout.
        mRightBarView.setOnTouchListener(new VodPlayerTouchBlocker(this));

        mSystemTimeView.setText(systemTimeText);
    }


    /**
     * Each hider is created once per view during construction. removeCallbacks matches the
     * instance that was posted, so a fresh instance per post could not be cancelled.
     */
    private Runnable mHideScaleTypeTipRunnable = new ScaleTypeTipHider(this);
    private Runnable mHideLockTipRunnable = new LockTipHider(this);
    private Runnable mHideControlBarRunnable = new ControlBarHider(this);
    private Runnable mHideLeftBarRunnable = new LeftBarHider(this);


}
