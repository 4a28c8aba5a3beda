/*
 * Timer task that runs only while the activity's player exists and is playing. On each run it
 * counts a tick, reads the playback position and sends it to the activity's handler as message
 * 77892. On every eleventh run it also adds the current time text and saves the position into the
 * current episode; e.g. from currentSecond 0, ten runs raise it to 10 and the eleventh saves and
 * resets it.
 */
package com.velvilix.videomaster;

import android.os.Bundle;
import android.os.Message;

import com.velvilix.videomaster.vod.EpisodeInfo;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
		
		final VodPlayActivity activity;
		
		ProgressTimerTask(final VodPlayActivity vodActivity) {
			this.activity = vodActivity;
		}

		/**
		 * The byte argument is ignored.
		 */
		ProgressTimerTask(final VodPlayActivity vodActivity, byte marker) {
			this(vodActivity);
		}

		@Override
		public void run() {
			if (activity.mediaPlayer != null && activity.isPlaying()) {
				activity.playCount = ++activity.playCount;
				
				int progress = activity.mediaPlayer.getCurrentPosition();
				Bundle bundle = new Bundle();
				// The message comes from the activity's handler, so it is processed on that
				// handler's thread, not the timer thread.
				Message msg = activity.handler.obtainMessage();
				msg.what = 77892;
				bundle.putInt("bundle_key_progress", progress);


				if (activity.currentSecond < 10) {//每 X 秒记录一次播放信息
					activity.currentSecond ++;
				} else {
					activity.currentSecond = 0;

					String time = activity.getCurrentTimeText();
					bundle.putString("bundle_key_time", time);
					
					// The current episode must be non-null here, because its position is written
					// directly.
					EpisodeInfo episode = activity.playerParams.getCurrentEpisode();
					episode.mCurPlayPos = progress;
					activity.savePlayPosition(episode);

				}
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
		

	}
