/*
 * Chooses between the system MediaPlayer and the soft player for a URL. If loadLibs fails, it
 * returns the system player without probing. Otherwise it reads the video, audio and subtitle
 * values through SoftMediaPlayer: all-zero values or values outside an allowed set pick the soft
 * player. Allowed or unavailable info leads to a probe, where a non-placeholder cached thumbnail,
 * or a data source and thumbnail that succeed, picks the system player.
 */
package com.velvilix.videomaster;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.velvilix.sdk.Analytics;
import com.velvilix.util.BitmapCache;
import com.velvilix.videomaster.fragment.PlaceholderThumbnail;
import com.velvilix.videomaster.player.MediaPlayerProxy;
import com.velvilix.videomaster.player.MediaPlayerProxy.MediaPlayerType;
import com.velvilix.videomaster.player.PlayerTypeResolver;
import com.velvilix.videomaster.player.RegisterCodec;
import com.velvilix.videomaster.player.SoftMediaPlayer;

final class VodPlayerTypeResolver implements PlayerTypeResolver {
		final VodPlayActivity activity;
		
		VodPlayerTypeResolver(final VodPlayActivity vodActivity) {
			this.activity = vodActivity;
		}

		
		@Override
		public MediaPlayerType resolvePlayerType(String url) {
			if (MediaPlayerProxy.loadLibs(activity)) {
				try {
					// RegisterCodec is built for its side effect; if that fails, the failure is
					// only logged and detection goes on.
					new RegisterCodec();
				} catch (Exception e) {
					Log.w(VodPlayActivity.TAG, "Error: failed to register codecs!");
				}
				int mediaInfo[] = SoftMediaPlayer.getMediaInfo(url);
				if (mediaInfo != null) {
					String s = "media info for path " + url + "is video:"
							+ mediaInfo[0] + " audio:" + mediaInfo[1]
							+ " subtitle:" + mediaInfo[2];
					// All three values being zero means nothing was detected, so the soft player
					// is chosen.
					if (mediaInfo[0] == 0 && mediaInfo[1] == 0
							&& mediaInfo[2] == 0) {
						return MediaPlayerType.MediaPlayer_SoftPlayer;
					} else {
						// Only these video/audio codec combinations may use the system player
						if (mediaInfo[0] == 13 || mediaInfo[0] == 28
								|| mediaInfo[0] == 5) {
							// This branch is empty on purpose: an allowed audio value falls
							// through to the probe below. E.g. video 13 with audio 65540 lies in
							// the 65535 to 65563 range and continues.
							if (mediaInfo[1] == 86018 || mediaInfo[1] == 73728
									|| mediaInfo[1] == 73729
									|| mediaInfo[1] == 86028
									|| mediaInfo[1] == 86017
									|| mediaInfo[1] == 86021
									|| (mediaInfo[1] >= 65535 && mediaInfo[1] <= 65563)) {

							} else {
								// Two of the values that are not allowed also log an analytics
								// event before the soft player is chosen.
								if (mediaInfo[1] == 86019
										|| mediaInfo[1] == 86057) {
									//播放AC3时上报
									Analytics.onEvent(activity, 1, "player_active_content", "AC3");
								}

								return MediaPlayerType.MediaPlayer_SoftPlayer;
							}
						} else {
							return MediaPlayerType.MediaPlayer_SoftPlayer;
						}
					}
				}
				// Probe with the system player and a thumbnail; any failure falls back to the soft player
				Bitmap thumb = null;
				try {
					// A cached bitmap skips the probe: the placeholder picks the soft player, and
					// any other bitmap picks the system player.
					Bitmap cached = BitmapCache.getBitmap(url);
					if (cached != null) {
						Bitmap placeholder;
						try {
							placeholder = PlaceholderThumbnail.getDefaultBitmap();
						} catch (Throwable t) {
							throw t;
						}
						// This is a reference comparison, so only the exact placeholder instance
						// counts as a placeholder.
						if (cached != placeholder) {
							return MediaPlayerType.MediaPlayer_System;
						}
						return MediaPlayerType.MediaPlayer_SoftPlayer;
					}
					MediaPlayer mp = null;
					try {
						// If setDataSource throws, the error is wrapped and reaches the outer
						// catch, which picks the soft player; the finally block releases the
						// player in both cases.
						mp = new MediaPlayer();
						mp.setDataSource(url);
					} catch (Exception e) {
						throw new Exception(e);
					} finally {
						mp.release();
					}
					// Only whether this call throws changes the result; the bitmap itself is
					// recycled in the finally block.
					thumb = ThumbnailUtils.createVideoThumbnail(url,
							android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
					return MediaPlayerType.MediaPlayer_System;
				} catch (Exception e) {
					return MediaPlayerType.MediaPlayer_SoftPlayer;
				} finally {
					if (thumb != null) {
						thumb.recycle();
					}
				}
			}
			// When loadLibs reports failure, there is no probing and the system player is
			// returned.
			return MediaPlayerType.MediaPlayer_System;
		}

	}
