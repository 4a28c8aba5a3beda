package com.velvilix.videomaster.player;

final class PlaylistItem {
	
	final SystemMediaPlayer player;
	
	/**
	 * The constructor is private, so only this class can create instances.
	 */
	private PlaylistItem(SystemMediaPlayer player){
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
