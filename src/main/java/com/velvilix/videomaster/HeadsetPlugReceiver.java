/*
 * Pauses the owning VodPlayActivity when the audio-becoming-noisy broadcast arrives (audio output
 * is about to move to the speaker, such as on headphone removal) and the activity is playing. It
 * first calls switchScreenLock(false) when the view is in the Locking_LockButton state, then
 * pauses, shows the auto-hiding control bar and the headset toast, and logs an analytics event.
 */
package com.velvilix.videomaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.velvilix.sdk.Analytics;
import com.velvilix.videomaster.vod.VodPlayerView;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    final VodPlayActivity activity;

    public HeadsetPlugReceiver(VodPlayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)){
            if(activity.isPlaying()){
                if(activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_LockButton){
                    activity.playerView.switchScreenLock(activity.playerParams, false);
                }
                // fromUser false leaves isPausedByUser and pausedUrl unchanged.
                activity.pausePlayer(false);
                activity.playerView.switchControlBarVisibleAutoHide();
                activity.headsetToast.show();
                Analytics.onEvent(activity, 1, "player_hs_out", "all_nums");
            }
           
        }
    }
}
