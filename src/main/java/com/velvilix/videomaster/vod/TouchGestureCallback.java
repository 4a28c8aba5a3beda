package com.velvilix.videomaster.vod;

/**
 * onGestureStart comes before the scroll calls of a drag, and onGestureEnd after them.
 */
public interface TouchGestureCallback {
	
	/**
	 * 开始手势
	 */
	public void onGestureStart(TouchListenerProxy.TouchOperateType type);
	
	/**
	 * 轻触播放器的回调函数
	 */
	public void onSingleTap();
	
	/**
	 * 左右滑动回调事件
	 * @param motionX	结束划动的坐标X
	 * @param downX	开始滑动的坐标X
	 */
	public void onHorizontalScroll(float motionX, float downX);
	
	/**
	 * 左半边垂直滑动回调事件
	 * @param motionY	结束划动的坐标Y
	 * @param downY	开始滑动的坐标Y
	 */
	public void onLeftVerticalScroll(float motionY, float downY);
	
	/**
	 * 右半边垂直滑动回调事件
	 * @param motionY	结束划动的坐标Y
	 * @param downY	开始滑动的坐标Y
	 */
	public void onRightVerticalScroll(float motionY, float downY);
	
	/**
	 * 双击播放器的回调函数
	 */
	public void onDoubleTap();
	
	/**
	 * 结束手势
	 */
	public void onGestureEnd(TouchListenerProxy.TouchOperateType type);

}
