package com.velvilix.videomaster;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.velvilix.sdk.Analytics;
import com.velvilix.util.LLog;
import com.velvilix.videomaster.vod.VodPlayerView;

final class VodPlayClickListener implements View.OnClickListener
{
	final VodPlayActivity activity;
	
	VodPlayClickListener(VodPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.vod_player_btn_back:
			activity.exitPlayer();
			break;
		case R.id.vod_player_btn_main:
			activity.playerView.autoHideControlBar(true);
			activity.playerView.hideEpisodeList();
			// While a seek is in progress, a play/pause toggle is ignored, but the control bar
			// and episode list have still been updated.
			if (activity.isSeeking)
			{
				break;
			}
			// After a play error, this button restarts the video instead of toggling play and
			// pause.
			if (activity.playerView.getLockState() == VodPlayerView.ViewLockState.Locking_PlayError) {
				activity.reloadSource();
			} else if (activity.isPlaying()) {
				activity.pausePlayer(true);
			} else {
				activity.startPlayer(true);
			}
			break;
		case R.id.vod_player_btn_rewind:
			LLog.log(VodPlayActivity.TAG, "prev btn clicked");
			activity.playerView.autoHideControlBar(true);
			activity.playerView.hideEpisodeList();
			// Order matters: playback is suspended and its timer stopped before switching to the
			// previous part.
			activity.pausePlayer(false);
			activity.stopTimer();
			activity.playPrevEpisode();
			break;
		case R.id.vod_player_btn_forward:
			LLog.log(VodPlayActivity.TAG, "next btn clicked");
			activity.playerView.autoHideControlBar(true);
			activity.playerView.hideEpisodeList();
			// Same order as rewind: suspend, stop the timer, then move to the next part.
			activity.pausePlayer(false);
			activity.stopTimer();
			activity.playNextEpisode();
			break;
		case R.id.vod_player_btn_size:
			activity.switchScaleMode();
			break;
		case R.id.vod_player_btn_lock:
			if (!activity.isPlayError)
			{
				// Auto-hide is turned off while the lock switches, so the bar stays visible, then
				// turned back on.
				activity.playerView.autoHideControlBar(false);
				activity.playerView.switchScreenLock(activity.playerParams, true);
				activity.playerView.autoHideControlBar(true);
			}
			break;
		case R.id.vod_player_btn_replay:
			// Restarts from position 0 and resumes playback if it is still paused after the
			// restart.
			activity.seekTo(0);
			if (!activity.isPlaying())
			{
				activity.startPlayer(false);
			}
			Analytics.onEvent(activity, 1, "player_click", "restart");
			break;
		case R.id.vod_player_btn_orientation:
			int currentOrientation = activity.getRequestedOrientation();
			// Fixed or sensor landscape goes to portrait; portrait goes to sensor landscape. Any
			// other orientation is left as it is, but the scale is still reapplied.
			if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				activity.playerView.setOrientationBtnState(1);
			}else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				activity.playerView.setOrientationBtnState(0);
			}
			activity.changeScreenScale(activity.scaleMode);
			Analytics.onEvent(activity, 1, "player_click", "rotation");
			break;
		case R.id.vod_player_volume_indicator:
			// isMuteToggling is true only around this setVolProgress call.
			activity.isMuteToggling = true;
			// Mute toggle: at volume 0 or below it restores preVolume; otherwise it sets the
			// volume to 0.
			if (activity.getVolumeProgress() <= 0){
				activity.playerView.setVolProgress(activity.getPreVolume());
			}else{
				activity.playerView.setVolProgress(0);
			}
			activity.isMuteToggling  = false;
			break;
		case R.id.vod_player_btn_choose_episode:
			// The list only opens when episodes exist and the control bar is showing.
			if (activity.episodeAdapter != null
				&& activity.episodeAdapter.getCount() > 0
				&& activity.playerView.isControlBarVisible())
			{
				activity.playerView.switchEpisodeList();
			}
			break;
		case R.id.vod_player_btn_choose_episode_parent:
			if (!activity.isPlayError)
			{
				activity.playerView.performChooseEpisodeClick();
			}
			break;
		default:
			break;
		}
	}
}
