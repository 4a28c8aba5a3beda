/*
 * Plays local video files full screen, taking its episode list either from serialized params in
 * the launching intent or from a viewed file path matched against the media provider. onCreate
 * parses the intent, checks the episodes, builds the view and calls prepareSource, which sets the
 * play URL and the ready flag. resumePlayer, run from onResume, creates the MediaPlayerProxy,
 * wires the listener objects and a fresh surface, and starts asynchronous preparation. Lifecycle
 * methods record the state in playState, pausePosition and the static pausedUrl, and the position
 * is written back to the media provider keyed by file path.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaProvider;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.uibase.BaseActivity;
import com.velvilix.videomaster.player.FileExistenceChecker;
import com.velvilix.videomaster.player.MediaPlayerProxy;
import com.velvilix.videomaster.player.PlayerTypeResolver;
import com.velvilix.videomaster.vod.EpisodeInfo;
import com.velvilix.videomaster.vod.TouchGestureCallback;
import com.velvilix.videomaster.vod.VodPlayerParams;
import com.velvilix.videomaster.vod.VodPlayerParamsBuilder;
import com.velvilix.videomaster.vod.VodPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class VodPlayActivity extends BaseActivity {
    static final String TAG = VodPlayActivity.class.getName();

    /**
     * Upper end of the volume scale shown by the player view; stream volumes are converted to
     * 0..MAX_VOLUME, so 7 of 15 becomes 46.
     */
    public static int MAX_VOLUME = 100;
    /**
     * Bit in prepareFlags that setPlayUrl raises for a non-null URL; startMediaPlayer does nothing
     * until it is set.
     */
    private static int READY_FLAG = 0x02;
    
    /**
     * Static, so it outlives this activity instance: holds the URL the user last paused, and
     * prepareSource reopens that same URL in a paused state.
     */
    static String pausedUrl = null;

    /**
     * Last brightness applied by setBrightness, kept static so later player instances reuse it
     * instead of reading the system setting.
     */
    private static Integer brightness = null;

    /**
     * Stays null until a positive value is given. getPreVolume falls back to 40 while it is
     * null or 0.
     */
    static Integer preVolume = null;
    
    /**
     * URL of the current episode at the last initPlayerView, passed to initEpisodeList.
     */
    String currentUrl;
    
    private HeadsetPlugReceiver headsetReceiver;
    private int prepareFlags = 0;
    
    int videoDuration = 0;
    int playPosition = 0;
    int currentSecond = 0;
    int videoWidth = 0;
    int videoHeight = 0;
    int mCurVolume = 0;

    /**
     * Scale mode as handled by changeScreenScale, 1, 2 or 3; 2 (fit keeping the aspect ratio) is
     * the default and is restored on every episode switch.
     */
    int scaleMode = 2;
    
    /**
     * Direction of the last episode switch: 1 for next, -1 for previous, 0 when there was no
     * neighbour to move to.
     */
    int episodeStep = 0;
    VodPlayerParams playerParams = null;
    /**
     * URL handed to the player and used as the key for pausedUrl and the high_light update;
     * assigned only through setPlayUrl.
     */
    private String playUrl = null;
    boolean isBuffering = false;
    boolean isSeeking = false;
    
    boolean isLogout = false;
    boolean isPaused = false;
    private boolean hasNewIntent = false;
    
    boolean isPlayError = false;
    boolean isPendingPrepare = false;
    
    /**
     * Starts true and is set false only by checkEpisodes; nothing sets it back to true.
     */
    private boolean isActive = true;
    
    /**
     * Written by onPause, prepareSource, onRestart and resumePlayer; resumePlayer starts the
     * player, and re-pauses it for OnResume_Pause, when it holds one of the OnResume values.
     */
    PlayState playState = PlayState.Play_Prepare_Start;

    //Ui & handler resources
    VodPlayerView playerView = null;
    /**
     * Created in onCreate with MessageHandler as its callback and nulled in onDestroy; carries the
     * prepare timeout and the error message sent by startMediaPlayer.
     */
    Handler handler = null;
    MediaPlayerProxy mediaPlayer = null;
    
    private Timer timer = null;
    private ProgressTimerTask timerTask = null;

    EpisodeListAdapter episodeAdapter = null;
    Toast headsetToast = null;
    private Time timeFormat = new Time();

    /**
     * Posted 40 seconds after prepareAsync by startMediaPlayer; each new preparation removes the
     * pending copy first, so only one is outstanding.
     */
    Runnable timeoutTask = new VodPlayPrepareTimeoutTask(this);
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPreparedListener(this);
    private MediaPlayer.OnInfoListener infoListener = new MediaInfoListener(this);
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaBufferingListener(this);
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaSeekCompleteListener(this);
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaVideoSizeListener(this);
    private MediaPlayer.OnCompletionListener completionListener = new MediaCompletionListener(this);
    private PlayerTypeResolver playerCallback = new VodPlayerTypeResolver(this);
    boolean isSwitchingEpisode = false;
    private MediaPlayer.OnErrorListener errorListener = new VodPlayErrorListener(this);
    boolean isPausedByUser = false;
    private View.OnClickListener clickListener = new VodPlayClickListener(this);
    private AdapterView.OnItemClickListener episodeClickListener = new EpisodeItemClickListener(this);
    TouchGestureCallback playerControlListener = new SurfaceViewTouchListener(this);
    private SeekBar.OnSeekBarChangeListener seekBarListener = new VideoSeekBarChangeListener(this);
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekBarChangeListener(this);
    private Handler.Callback handlerCallback = new MessageHandler(this);
    Runnable loadingFinishTask = new PlayPrepareTimeoutTask(this);
    private Runnable playStartTask = new PlayStartRunnable(this);
    /**
     * Time of the last back press that showed the quit toast; a second press within 3 seconds
     * exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Player position captured in onPause, or null when no pause happened with a prepared player;
     * onResume clears it when a new intent arrives.
     */
    Integer pausePosition = null;

    
    private BroadcastReceiver batteryReceiver = null;
    boolean isMuteToggling = false;
    int playCount = 0;

    /**
     * Launches the player for a list of URLs starting at index pos; the params go under the extra
     * key that parseIntent reads first, so they win over any intent data.
     */
    public static void start(Activity from, String[] urls, int pos){
        Intent intent = new Intent(from, VodPlayActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_key_vod_player_params", VodPlayerParamsBuilder.buildParams(urls, pos, false));
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    /**
     * Reads the system brightness setting, 0..255; falls back to 130 when the setting is missing.
     */
    public static int getBrightness(Context context) {
        int value = 130;
        try {
            value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
    
    /**
     * Applies brightness to this window only, mapping 0..255 to 0.0..1.0 (130 gives about 0.51),
     * and stores the value in the static field for later launches.
     */
    public static void setBrightness(int value, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255.0f;
        brightness = value;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Formats the wall-clock time in 24-hour hours and minutes, such as 09:05, reusing the
     * timeFormat field instead of allocating.
     */
    final String getCurrentTimeText(){
        timeFormat.setToNow();
        return timeFormat.format("%H:%M");
    }
    
    /**
     * Starts the one-second progress ticker at most once: while a timer exists another call does
     * nothing. The first tick comes after 500 ms.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new ProgressTimerTask(this);
            // Seeds currentSecond with the seconds within the minute, so a clock at 12:00:37 gives
            // 37; a clock before 1970 gives a negative Java remainder, which is clamped to 0.
            currentSecond = (int) ((System.currentTimeMillis() / 1000) % 60);
            if (currentSecond < 0) {
                currentSecond = 0;
            }
            timer.scheduleAtFixedRate(timerTask, 500, 1000);
        }
    }
    
    /**
     * Treats a missing player, or an IllegalStateException from the player, as not playing.
     */
    final boolean isPlaying() {
        boolean ret = false;
        if (mediaPlayer != null) {
            try {
                ret = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Cancels the task and the timer and nulls both, so startTimer can build a fresh pair; does
     * nothing when no timer runs.
     */
    final void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Converts a battery broadcast to a percentage for the player view: level 45 of scale 50 gives
     * 90; 80 of 100 gives 80, then shown as 70; 10 of 100 gives 10, then raised to 20. A zero
     * scale or no player view leaves the display unchanged.
     */
    public final void onBatteryChanged(Intent intent) {
        int current = 70;
        int max = 70;
        
        if (intent == null || intent.getExtras() == null) {
        	return;
        }
        current = intent.getExtras().getInt("level");// 获得当前电量
        max = intent.getExtras().getInt("scale");// 获得手机的总电量
        if (playerView != null && max > 0) {
        	int val = (current * 100) / max;
        	// Values from 1 to 19 go to the else branch and become 20; 0 and anything from 20 up
        	// stay in this branch.
        	if (val <= 0 || val >= 20) {
                // levels between 70 and 90 are shown as 70
                if (val < 90 && val > 70) {
                    val = 70;
                }
            } else {
                val = 20;
            }
        	playerView.setPower(val);
        }
    }

    /**
     * Shows the message for resource id in the first-loading error area, detaches the player
     * listeners and drops every pending handler message and task, including the prepare timeout.
     * When there is no view or the error area is not shown, it falls back to a toast and leaves
     * the player.
     */
    final void handlePlayError(int id){
        final String errString = getResources().getString(id);
        Analytics.onEvent(this, 1, "player_active", "false_times");
        isPlayError = false;

        if (playerView != null) {
            playerView.setFirstLoadingProgress(0);
            playerView.showFirstLoadingError(errString);
        }
        detachListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (playerView == null || !playerView.isFirstLoadingErrorShown()) {
            Toast toast = Toast.makeText(this, errString, Toast.LENGTH_SHORT);
            toast.show();
            exitPlayer();
        }
    }

    /**
     * 在进入播放界面之前需要依据用户点击的播放请求对数据进行过滤，
     * 这里只是做一个单纯的检验
     */
    final void checkEpisodes() {
        // A current episode with an empty URL is replaced by episode 0; the check needs only a
        // current episode and a positive count and does not re-check episode 0's URL.
        VodPlayerParams param = this.playerParams;
        boolean isOK = false;
        if (param != null && param.getCurrentEpisode() != null && param.getEpisodeCount() > 0 ) {
            EpisodeInfo ep = param.getCurrentEpisode();
            if (TextUtils.isEmpty( ep.mUrl)) {
                param.setCurEpisode(0);
            }
            isOK = true;
        }
        if (!isOK) {
            // With isActive false, the rest of onCreate, onPause, onResume and onDestroy skip all
            // player work.
            handlePlayError(R.string.vod_toast_url_error);
            isActive = false;
        }
    }

    /**
     * On API 11 and lower a hardware player is torn down and rebuilt, mapping OnResume_Start to
     * Prepare_Start, OnResume_Pause to Prepare_Pause and anything else to Prepare. A missing
     * player is then created with all listener objects and a fresh surface, and preparation
     * starts; a player kept from onPause is started, then paused again for OnResume_Pause.
     */
    final void resumePlayer() {
        if (mediaPlayer != null 
        		&& !mediaPlayer.isUseSoftPlayer()
        		&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
        	releasePlayer();
        	playerView.removeSurfaceView();
        	if(playState == PlayState.Play_OnResume_Start){
        		playState = PlayState.Play_Prepare_Start;
        	}else if(playState == PlayState.Play_OnResume_Pause){
        		playState = PlayState.Play_Prepare_Pause;
        	}else{
        		playState = PlayState.Play_Prepare;
        	}
        } 
        
        boolean newPlayer = false;
        SurfaceHolder holder = null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerProxy();
            if (mediaPlayer != null) {
                mediaPlayer.setCallback(playerCallback);                
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            }
            newPlayer = true;

            // The old surface is removed before a new one is created so the new player gets a new
            // holder; when creation fails no display is set on the player.
            playerView.removeSurfaceView();
            if (playerView.createSurfaceView()) {
                holder = playerView.getSurfaceHolder();
            }
            if (mediaPlayer != null && holder != null) {
                mediaPlayer.setDisplay(holder);
            }
        }
        
        //mediaPlayer = null时，第一次初始化
        if (newPlayer) {
            // Preparation runs only for a newly created player, and it still does nothing unless
            // setPlayUrl has raised READY_FLAG.
            startMediaPlayer();
        }
        
        if (playState == PlayState.Play_OnResume_Start || playState == PlayState.Play_OnResume_Pause) {
            startPlayer(false);
            if(playState == PlayState.Play_OnResume_Pause){
                pausePlayer(true);
            }
        } 
        // Restarts the ticker stopped in onPause; it does nothing when startMediaPlayer already
        // started it.
        startTimer();
        
        ContentValues values = new ContentValues();
        values.put("high_light", false);
        // Rows are matched by their _path column, so a URL with no row updates nothing.
        getContentResolver().update(MediaProvider.CONTENT_URI, values, "_path=?", new String[]{playUrl});
    }
    
    /**
     * Clears every listener and the type callback; releasePlayer and handlePlayError call this
     * before the player is released or abandoned.
     */
    final void detachListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setCallback(null);
        }        
    }

    /**
     * get resource data of the current episode at the given index, or null
     * */
    EpisodeInfo.SingleResourceData getResourceData(int index) {
        EpisodeInfo.SingleResourceData data = null;
        if (playerParams != null && playerParams.getCurrentEpisode() != null) {
            List<?> resourceDataList = playerParams.getCurrentEpisode().getResourceDataList();
            // An index outside 0..size-1, such as -1 or size, yields null instead of an exception.
            if (resourceDataList != null && index >= 0 && index < resourceDataList.size()) {
                data = (EpisodeInfo.SingleResourceData) resourceDataList.get(index);
            }
        }
        return data;
    }

    /**
     * Turns off keep-screen-on and detaches listeners before release, then nulls the field;
     * resumePlayer takes a null field as the cue to build a new player.
     */
    final void releasePlayer() {
    	if (mediaPlayer != null) {
    		mediaPlayer.setScreenOnWhilePlaying( false);
    		detachListeners();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }

    /**
     * Prepares playUrl asynchronously once READY_FLAG is set and a player exists, starting the
     * progress timer first and re-posting the 40-second timeout each call.
     */
    private void startMediaPlayer() {
        if ((prepareFlags & READY_FLAG) > 0) {
            if (mediaPlayer != null) {
                try {
                	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                	mediaPlayer.setDataSource(playUrl);
                	startTimer();
                	mediaPlayer.prepareAsync();
                	handler.removeCallbacks(timeoutTask);
                	handler.postDelayed(timeoutTask, 40 * 1000);
                } catch (Exception ex) {
                	// Any exception other than exactly SoftPlayerLibsException is printed and sent
                	// to the handler callback as message 77894; the check compares classes for
                	// equality, so a subclass of it is sent too.
                	if(!(ex.getClass() == MediaPlayerProxy.SoftPlayerLibsException.class)){
	                	ex.printStackTrace();
	                	handler.sendEmptyMessage(77894);
                	}
                } 
            } 
        } 
    }

    /**
     * remember the volume that unmuting restores, only positive values are kept
     * */
    void setPreVolume(int volume) {
        if (volume > 0) {
            preVolume = volume;
        }
    }

    /**
     * Treats a missing player, or one whose getState() is below 4, as idle; onPause uses this to
     * decide whether a position can be read and the volume keys to decide whether to show the
     * control bar.
     */
    final boolean isPlayerIdle(){
    	return mediaPlayer == null || mediaPlayer.getState() < 4;
    }
    
    /**
     * Clears isSeeking before resetting; exceptions from reset are printed and ignored.
     */
    final void resetPlayer() {
        if (mediaPlayer != null) {
            try {
                isSeeking = false;
                mediaPlayer.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stopping clears isPausedByUser but leaves the static pausedUrl as it is.
     */
    void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                isPausedByUser = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the player, shows the loading toast and prepares again using the params' own source
     * type, as the override array is null.
     */
    void reloadSource() {
        resetPlayer();
        showToast(R.string.vod_player_notify_loading_text, Toast.LENGTH_LONG);
        prepareSource((VodPlayerParams.VodSourceType[]) null);
    }

    /**
     * Moves to the next episode and rebuilds playback in order: stop the timer, pause, release the
     * player and surface, reset the scale to fit, re-check episodes, rebuild the view and prepare
     * as local_navigate, which checks the file exists. resumePlayer then creates the new player
     * because releasePlayer left the field null. With no next episode episodeStep becomes 0 and
     * nothing else changes.
     */
    void playNextEpisode() {
        // Clearing pausedUrl stops the next episode from reopening paused.
        pausedUrl = null;
        EpisodeInfo episodeInfo = playerParams.getCurrentEpisode();
        if (episodeInfo.mHaveNext) {
            episodeStep = 1;
            if (playerParams.moveToNextEpisode() != null) {
                playerView.setPrevNextBtnEnable(playerParams);
                isSwitchingEpisode = true;
                stopTimer();
                if (isPlaying()) {
                    pausePlayer(false);
                }
                releasePlayer();
                playerView.removeSurfaceView();
                scaleMode = 2;
                checkEpisodes();
                initPlayerView(playerParams);
                prepareSource(new VodPlayerParams.VodSourceType[]{VodPlayerParams.VodSourceType.local_navigate});
                resumePlayer();
                playerView.showControlBar();
            }
        } else {
            episodeStep = 0;
        }
    }

    /**
     * Mirrors playNextEpisode using mHavePrev, moveToPreEpisode and episodeStep -1.
     */
    void playPrevEpisode() {
        pausedUrl = null;
        EpisodeInfo episodeInfo = playerParams.getCurrentEpisode();
        if (episodeInfo.mHavePrev) {
            episodeStep = -1;
            if (playerParams.moveToPreEpisode() != null) {
                playerView.setPrevNextBtnEnable(playerParams);
                isSwitchingEpisode = true;
                stopTimer();
                if (isPlaying()) {
                    pausePlayer(false);
                }
                releasePlayer();
                playerView.removeSurfaceView();
                scaleMode = 2;
                checkEpisodes();
                initPlayerView(playerParams);
                prepareSource(new VodPlayerParams.VodSourceType[]{VodPlayerParams.VodSourceType.local_navigate});
                resumePlayer();
                playerView.showControlBar();
            }
        } else {
            episodeStep = 0;
        }
    }

    /**
     * cycle the scale mode: 1 -> 2 -> 3 -> 1
     * */
    void switchScaleMode() {
        // Auto-hide is turned off during the change and back on after; a scaleMode outside 1..3
        // leaves the size unchanged but still re-arms auto-hide.
        playerView.autoHideControlBar(false);
        if (scaleMode == 1) {
            changeScreenScale(2);
            playerView.showScaleTypeTip();
        } else if (scaleMode == 2) {
            changeScreenScale(3);
            playerView.showScaleTypeTip();
        } else if (scaleMode == 3) {
            changeScreenScale(1);
            playerView.showScaleTypeTip();
        }
        playerView.autoHideControlBar(true);
    }

    int getPreVolume() {
        return preVolume != null && preVolume.intValue() != 0 ? preVolume.intValue() : 40;
    }

    /**
     * Computes the video view size for mode 1 (whole screen), 2 (fit) or 3 (fill), stores the mode
     * and passes the size to the player and the view. Until the video size is known, modes 2 and 3
     * use the screen size; any other mode keeps this.scaleMode and still applies the screen size.
     */
    final void changeScreenScale(int scaleMode) {
        int screenWidth = getScreenWidth(this);
        int screenHeight = getScreenHeight(this);
        
        int vWidth = screenWidth;
        int vHeight = screenHeight;
        switch (scaleMode) {
            case 2:
                // fit the video into the screen keeping its aspect ratio
                this.scaleMode = 2;
                if (videoWidth > 0 && videoHeight > 0) {
                	// Cross-multiplying compares aspect ratios without division: on a 1920x1080
                	// screen a 640x480 video gives 691200 < 921600, so the height is fixed at 1080
                	// and the width becomes 1080*640/480 = 1440.
                	if (videoWidth * screenHeight > videoHeight * screenWidth) {
                		vWidth = screenWidth; 
                        vHeight = screenWidth * videoHeight / videoWidth;
                    } else if (videoWidth * screenHeight < videoHeight * screenWidth) {
                    	vHeight = screenHeight;
                        vWidth = screenHeight * videoWidth / videoHeight;
                    } else {
                    	//videoWidth / videoHeight == screenWidth / screenHeight
                    }
                } 
                break;

            case 3:
                // scale the video up until the screen is covered
                this.scaleMode = 3;
                if (videoWidth > 0 && videoHeight > 0) {
                	float ratio = 0;
                	// When one side already covers the screen, the other side's ratio is used;
                	// otherwise the larger ratio wins. A 640x480 video on 1920x1080 gets ratios 3
                	// and 2.25, so ratio 3 and a size of 1920x1440.
                	if(videoWidth < screenWidth && videoHeight >= screenHeight){
                		ratio = (float) (screenWidth * 1.0 / videoWidth);
                	} else if(videoHeight < screenHeight && videoWidth >= screenWidth){
                		ratio = (float) (screenHeight * 1.0 / videoHeight);
                	} else {
	                    float widthRatio = (float) (screenWidth * 1.0 / videoWidth);
	                    float heightRatio = (float) (screenHeight * 1.0 / videoHeight);
	                    ratio = widthRatio > heightRatio ? widthRatio : heightRatio;    
                	}
                	vWidth  = (int) (ratio * videoWidth);
                	vHeight = (int) (ratio * videoHeight);
                } 
                break;
            case 1:
            	this.scaleMode = 1;
            	//full screen, do nothing
            	break;
            default:
            	//do nothing
                break;
        }
        
        // Zero screen metrics skip both the player and the view update.
        if(vWidth > 0 && vHeight > 0) {
            if (mediaPlayer != null) {
            	mediaPlayer.changeVideoSize(vWidth, vHeight);
            }
            playerView.setScreenSize(this.scaleMode, vWidth, vHeight);
        }
        
    }

    /**
     * Volume keys move the music stream by one twelfth of its maximum and are consumed for both
     * down and up events, but the stream changes only on ACTION_DOWN. With a maximum of 15 the
     * step is 1, so 7 goes to 8 and the slider shows 8/15*100 = 53; a maximum below 12 gives a
     * step of 0.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    int curAudio = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxAudio = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        curAudio -= maxAudio / 12;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        curAudio += maxAudio / 12;
                    }
                    if (curAudio > maxAudio) {
                        curAudio = maxAudio;
                    }
                    if (curAudio < 0) {
                        curAudio = 0;
                    }
                    if (curAudio >= 0 && maxAudio > 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, curAudio, 0);
                        mCurVolume = (int) ((float) curAudio / (float) maxAudio * MAX_VOLUME);
                        playerView.setVolProgress(mCurVolume);
                        // The control bar is shown only once the player is past the idle states.
                        if (!isPlayerIdle()) {
                            playerView.showControlBar();
                            playerView.autoHideControlBar(true);
                        }
                    }
                    break;
                }
                // without an audio service the key goes to the default handling
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }

    public final int getVolumeProgress() {
        return mCurVolume;
    }

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * Ends the activity directly through super.finish, skipping the back-key handling.
     */
    public final void exitPlayer() {
        // Clearing pausedUrl means the next launch does not reopen paused. A local_system source
        // opens MainActivity before finishing.
        pausedUrl = null;
        if(playerParams != null && playerParams.getSourceType() == VodPlayerParams.VodSourceType.local_system){
            MainActivity.startMain(this);
        }
        super.finish();
    }

    /**
     * Back with the lock button engaged only toggles the control bar. Otherwise it exits at once
     * while the first-loading screen is up, and else needs two presses: the first shows the quit
     * toast and records the time, a second within 3000 ms exits, and a later one shows the toast
     * again.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if (playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton) {
            	    if(playerView.isControlBarVisible()){
            	        playerView.hideControlBar(false);
            	    }else{
                        playerView.showControlBar();
                        playerView.autoHideControlBar(true);
            	    }
            	    
                } else {
                	if (playerView.isFirstLoadingShown()) {
                	    exitPlayer();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastBackPressTime > 3 * 1000) {
                            showToast(R.string.vod_toast_key_back_quit, Toast.LENGTH_LONG);
                            lastBackPressTime = currentTime;
                        } else {
                            exitPlayer();
                        }
                    }
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;

    }

    /*if startActivity & exitPlayer with same intent, onNewIntent will be called*/
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so the new intent is stored before hasNewIntent is raised
        // for onResume to act on.
        setIntent(intent);
        hasNewIntent = true;
    }

    /**
     * save play position
     * */
    void savePlayPosition(EpisodeInfo episodeInfo) {
        // Writes mCurPlayPos into the play_duration column of the row whose _path equals the
        // episode URL; nothing is inserted when no row matches.
        ContentValues values = new ContentValues();
        values.put("play_duration", episodeInfo.mCurPlayPos);
        getContentResolver().update(MediaProvider.CONTENT_URI, values , "_path=?" , new String[]{episodeInfo.mUrl});
    }

    /**
     * save duration
     * */
    void saveDuration(EpisodeInfo episodeInfo) {
        // Same row match as savePlayPosition, writing mDuration to the duration column.
        ContentValues values = new ContentValues();
        values.put("duration", episodeInfo.mDuration);
        getContentResolver().update(MediaProvider.CONTENT_URI, values, "_path=?", new String[]{episodeInfo.mUrl});
    }

    /**
     * get Saved position
     * */
    int getSavedPlayPosition(EpisodeInfo episodeInfo) {
        // Returns the play_duration stored for the episode URL, or 0 when there is no row or the
        // query throws; the cursor is closed in every case.
        int retVal = 0;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaProvider.CONTENT_URI ,new String[]{
                    "play_duration"
            }, "_path=?" , new String[]{episodeInfo.mUrl}, null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
                retVal = cursor.getInt(cursor.getColumnIndex("play_duration"));
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    /**
     * The title and currentUrl come from the field this.playerParams, not the argument, and every
     * caller passes that same field. A new episode adapter is built on each call.
     */
    final void initPlayerView(VodPlayerParams playerParams) {
        playerView.initListener(mCurVolume, getCurrentTimeText(), playerParams, clickListener, playerControlListener, seekBarListener, volumeSeekListener);
        playerView.initTitle(this.playerParams);
        currentUrl = this.playerParams.getCurrentEpisode().mUrl;
        episodeAdapter = new EpisodeListAdapter(this);
        playerView.initEpisodeList(episodeAdapter, currentUrl, episodeClickListener);
        playerView.hideControlBar(false);
    }

    /*
    * Depends on intent action & extra, return the param for VodPlayActivity to play, or null if there are some errors.
    * */
    private VodPlayerParams parseIntent(Intent intent) {
        // Serialized params win. Otherwise, for ACTION_VIEW with data, every path in the media
        // provider is listed newest-modified first and the first row matching the data path is
        // chosen: rows a, b, c with data b give index 1. An unknown path d goes in front, giving
        // d, a, b, c at index 0, and a highlighted scan of it is requested. A failing query
        // returns null.
        if (intent != null) {

            VodPlayerParams params = (VodPlayerParams)intent.getSerializableExtra("intent_key_vod_player_params");
            if(params != null){
                return params;
            }

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {

                String paramData = intent.getDataString();
                if (paramData != null) {
                    Uri dataUri = Uri.parse(paramData);

                    ArrayList<String> paths = new ArrayList<String>();
                    Cursor cursor = null;
                    int itemIndex = -1;
                    try{
                        cursor = getContentResolver().query(MediaProvider.CONTENT_URI, null, null, null, "date_modified desc");
                        int pathIndex = 0;
                        cursor.getCount();
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()){
                            String path = cursor.getString(cursor.getColumnIndex("_path"));
                            if(itemIndex == -1 && path.equals(dataUri.getPath())){
                                itemIndex = pathIndex;
                            }
                            paths.add(path);
                            cursor.moveToNext();
                            pathIndex++;
                        }

                        if(itemIndex == -1){
                            paths.add(0, dataUri.getPath());
                            itemIndex = 0;
                            MediaScanRequests.requestScanHighLight(this,dataUri.getPath(), true);
                        }

                        params = VodPlayerParamsBuilder.buildParams(paths.toArray(new String[paths.size()]), itemIndex, true);

                        return params;
                    }catch (Exception e){
                    }finally {
                        if(cursor != null){
                            cursor.close();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected final void onPause() {
    	// Stops the timer and cancels the toast in every case. For an active instance it sets
    	// playState for resumePlayer: playing becomes OnResume_Start after pausing, an unfinished
    	// first load becomes Prepare with isPendingPrepare, a user pause becomes OnResume_Pause,
    	// and anything else Play_None.
    	super.onPause();
        isPaused = true;
    	stopTimer();
    	cancelToast();
    	if(isActive){
            // pausePosition marks that a pause happened; onRestart rebuilds the soft player only
            // when it is set. A player that is gone or not prepared has no position to keep.
            pausePosition = isPlayerIdle() ? null : mediaPlayer.getCurrentPosition();
            playState = PlayState.Play_OnResume_Start;

            if(isPlaying()){
                // fromUser false keeps isPausedByUser and pausedUrl unchanged, so resuming
                // restarts playback.
                pausePlayer(false);
                playState = PlayState.Play_OnResume_Start;
            }else if(playerView != null && playerView.isFirstLoadingShown()){
                playState = PlayState.Play_Prepare;
                isPendingPrepare = true;
            }else if(isPausedByUser){
                playState = PlayState.Play_OnResume_Pause;
            }else{
                playState = PlayState.Play_None;
            }
        }
    }

    /**
     * Compares against the static URL the user paused; a null pausedUrl never matches.
     */
    private static boolean isPausedUrl(String url){
    	return pausedUrl != null && pausedUrl.equals(url);
    }

    /**
     * Stores the URL when paused is true and clears it otherwise.
     */
    private static void setPausedUrl(String url, boolean paused){
    	if(paused){
    		pausedUrl = url;
    	}else{
    		pausedUrl = null;
    	}
    }
    
    /**
     * Resets playState to Prepare_Start, then takes the source type from the params unless an
     * override array is given, of which only the first entry is read. local_appinner plays the URL
     * directly; local_navigate and local_system first check the file exists and leave the player
     * when it does not. A URL the user paused earlier switches the state to Prepare_Pause.
     */
    void prepareSource (VodPlayerParams.VodSourceType[] sourceTypes) {
        playState = PlayState.Play_Prepare_Start;
        
        VodPlayerParams.VodSourceType type = playerParams.getSourceType();
        if(sourceTypes != null){
        	type = sourceTypes[0];
        }
        
        // Only local_appinner and local_system are counted in analytics; local_navigate, used by
        // episode switches, is not.
        switch(type){
	        case local_appinner:
	            Analytics.onEvent(this, 1, "player_active", "local");
	            break;
	        case local_system:
	            Analytics.onEvent(this, 1, "player_active", "link"); 
	            break;
	        default:
	        	break;
        }
        
        switch(type){
        case local_appinner:
        	setPlayUrl(playerParams.getCurrentEpisode().mUrl);
        	isPausedByUser = isPausedUrl(playUrl);
        	if(isPausedByUser){
                playState = PlayState.Play_Prepare_Pause;
            }
        	startMediaPlayer();
        	break;
        case local_navigate:
        case local_system:
        	FileExistenceChecker fileExistenceChecker = new FileExistenceChecker(this);
            if (fileExistenceChecker.checkFileExists( playerParams.getCurrentEpisode().mUrl)) {
                setPlayUrl(playerParams.getCurrentEpisode().mUrl);
                isPausedByUser = isPausedUrl(playUrl);
                if(isPausedByUser){
                    playState = PlayState.Play_Prepare_Pause;
                }
                startMediaPlayer();
            } else {
                exitPlayer();
            }
        	break;
        default:
        	break;
        }
    }

    /**
     * A non-null URL sets loading progress to 80 and raises READY_FLAG; null clears the flag and
     * reports the URL error, which can finish the activity.
     */
    private void setPlayUrl(String url) {
        playUrl = url;
        if (url != null) {
            playerView.setFirstLoadingProgress(80);
            prepareFlags |= READY_FLAG;
        } else {
            prepareFlags &= ~READY_FLAG;
            handlePlayError(R.string.vod_toast_url_error);
        }
    }

    /**
     * Starts playback and calls setMainButtonPlay(false); a user start also clears isPausedByUser
     * and pausedUrl. Returns false when there is no player or start throws; a failure while
     * cancelling the headset toast does not change the result.
     */
    boolean startPlayer(boolean fromUser) {
        boolean result = true;
        if(fromUser){
            Analytics.onEvent(this, 1, "player_click", "begin");
    	}
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                playerView.setMainButtonPlay( false);
                if(fromUser){
                    isPausedByUser = false;
                	setPausedUrl(playUrl, isPausedByUser);
                }
                try {
                    headsetToast.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * Pauses only a playing player and returns false otherwise, including for a paused or missing
     * one. A user pause sets isPausedByUser and records playUrl in the static pausedUrl, so
     * reopening that URL starts paused.
     */
    boolean pausePlayer(boolean fromUser) {
        boolean result = true;
        if(fromUser){
    		Analytics.onEvent(this, 1, "player_click", "pause") ;
    	}
        try {
            if (mediaPlayer != null && isPlaying()) {
                mediaPlayer.pause();
                playerView.setMainButtonPlay( true);
                if(fromUser){
                    isPausedByUser = true;
                	setPausedUrl(playUrl, isPausedByUser);
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Only a soft-player instance that recorded a pausePosition in onPause is rebuilt: after a 100
     * ms wait it releases the player and surface and picks Prepare_Pause or Prepare_Start from
     * isPausedByUser; resumePlayer, run from onResume after the restart, then builds the
     * replacement.
     */
    @Override
    protected final void onRestart() {
        super.onRestart();
        if(mediaPlayer != null && mediaPlayer.isUseSoftPlayer() ){
            try{
                Thread.sleep(100);
            }catch(Exception e){
            }
            if(pausePosition != null){
                releasePlayer();
                playerView.removeSurfaceView();
                if(isPausedByUser){
                    playState = PlayState.Play_Prepare_Pause;
                }else{
                    playState = PlayState.Play_Prepare_Start;
                }
                startMediaPlayer();
            }
        }
    }

    /**
     * After a new intent the params are reparsed and the old position forgotten before
     * checkEpisodes; if that deactivates the instance, nothing else runs. hasNewIntent is cleared
     * only after prepareSource, and resumePlayer then runs on every resume of an active instance.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        isPaused = false;
        if (isActive) {
            if (hasNewIntent) {
                playerParams = parseIntent(getIntent());
                pausePosition = null;
                playerView.setPrevNextBtnEnable(playerParams);
                resetPlayer();
                checkEpisodes();
                if (!isActive) {
                    return;
                }
                initPlayerView(this.playerParams);
                prepareSource((VodPlayerParams.VodSourceType[]) null);
                hasNewIntent = false;
            }
            resumePlayer();
        }
    }

    /**
     * Unregisters both receivers from onCreate, reports the play count and clears all handler
     * work. For an active instance it clears the video fields, saves a non-zero playPosition to
     * the provider and releases the player, then drops the params, view and adapter.
     */
    @Override
    protected final void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(headsetReceiver);
        unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        if(playCount > 0){
        	Analytics.onEvent(this, 1, "player_active_times", "" + playCount);
        	playCount = 0;
        }
        if (handler != null) {
        	handler.removeCallbacksAndMessages(null);
        	handler = null;
        }
        
        if(isActive){
    		videoDuration = 0;
    		currentSecond = 0;
    		videoWidth = 0;
    		videoHeight = 0;
    		mCurVolume = 0;
    		EpisodeInfo episodeInfo = playerParams.getCurrentEpisode();
    		if(playerParams != null && episodeInfo != null && playPosition != 0){
    			episodeInfo.mCurPlayPos = playPosition;
    			savePlayPosition(episodeInfo);
    		}
    		
    		releasePlayer();
    		playerParams = null;
    	    playerView = null;
    	    episodeAdapter = null;
        }
    }

    /**
     * Seeks, shows the loading circle and stores the clamped target as the episode's saved
     * position: with duration 60000, a request of 65000 seeks to and saves 60000. Returns false
     * with no player or when any step throws.
     */
    boolean seekTo(int position) {
        boolean result = false;
        if (mediaPlayer != null) {
        	try {
	            int curPos = position;
	            int duration = mediaPlayer.getDuration();
	            // The target is clamped to 0..duration and saved for the episode; the player may
	            // still report the old position until the seek completes.
	            if (curPos > duration) {
	                curPos = duration;
	            }
	            if (curPos < 0) {
	                curPos = 0;
	            }
	            mediaPlayer.seekTo( curPos);
	            playerView.showCircleLoading(R.string.vod_player_notify_loading_text);
	            
	            EpisodeInfo episodeInfo = playerParams.getCurrentEpisode();
	            episodeInfo.mCurPlayPos = curPos;
	            savePlayPosition(episodeInfo);
	            result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }
    
    /**
     * The view and handler exist before checkEpisodes, whose error path uses them, and
     * prepareSource runs only for an active instance after the view is set up. The receivers,
     * headset toast and brightness are set up even when the params were rejected, and onDestroy
     * unregisters both receivers in every case.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_play);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playerView = (VodPlayerView) findViewById(R.id.vod_player_layout);
        playerParams = parseIntent(this.getIntent());
        playerView.setPrevNextBtnEnable(playerParams);
        handler = new Handler(handlerCallback);
        checkEpisodes();
        if (isActive) {
            initPlayerView(this.playerParams);
        }

        int maxAudio = 0;
        int curAudio = 0;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            curAudio = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxAudio = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Stream volume as a share of MAX_VOLUME: 10 of 15 gives 66. A zero maximum gives NaN,
            // which the int cast turns into 0.
            mCurVolume = (int) ((float) curAudio / (float) maxAudio * MAX_VOLUME);
        }

        if (isActive) {
            this.prepareSource(null);
        }
        
        // Built once here and shown by HeadsetPlugReceiver; startPlayer cancels it when playback
        // starts again.
        headsetToast = Toast.makeText(this, getString(R.string.headset_unplug_tip), Toast.LENGTH_LONG);
        headsetReceiver = new HeadsetPlugReceiver(this);
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Listens only for ACTION_AUDIO_BECOMING_NOISY, sent when audio output is about to move to
        // the speaker.
        registerReceiver(headsetReceiver, headsetFilter);
        
        // A brightness applied earlier in the process wins over the system setting.
        setBrightness(brightness != null ? brightness : getBrightness(this), this);
        
        //注册电池状态接收器
        batteryReceiver = new VodPlayReceiver(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected final void onStart() {
    	super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
