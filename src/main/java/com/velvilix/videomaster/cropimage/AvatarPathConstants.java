package com.velvilix.videomaster.cropimage;

/**
 * 头像文件的位置
 */
public final class AvatarPathConstants {

	/**
	 * 相对于 StorageUtil.getRootDir() 的路径
	 */
	public static final String AVATAR_FILE = "avatar.png";
}
