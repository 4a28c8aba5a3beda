/*
 * Receives the InputDialog button index: 0 for left, 1 for right.
 */
package com.velvilix.videomaster.dialog;

/** 输入的回调接口
 */
public interface InputCallback
{
	public void onResult(int which);
}
