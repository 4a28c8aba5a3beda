package com.velvilix.videomaster.player;

final class PlaylistItem {
	
	final SystemMediaPlayer player;
	
	/**
	 * SystemMediaPlayer creates one item for each segment of its playlist.
	 */
	PlaylistItem(SystemMediaPlayer player){
		this.player = player;
	}

	/**
	 * 视频url
	 */
	public String url;
	/**
	 * 视频系列编号
	 */
	public int index;
	/**
	 * 视频时长
	 */
	public int duration;
}
