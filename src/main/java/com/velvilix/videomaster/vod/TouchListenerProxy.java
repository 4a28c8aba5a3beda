/*
 * Turns raw touch events on the player view into tap, double-tap and swipe callbacks on a
 * TouchGestureCallback. Each DOWN starts a tentative single tap. The first MOVE that goes more
 * than 50 px from the origin fixes the gesture as horizontal, left-vertical or right-vertical, and
 * later MOVEs report scroll deltas until UP or CANCEL ends it. A single tap is delivered 200 ms
 * late through TapRunnable, so a second tap can cancel it and become a double tap.
 */
package com.velvilix.videomaster.vod;

import android.view.MotionEvent;
import android.view.View;

public class TouchListenerProxy implements View.OnTouchListener
{
	private static final String CLASS_NAME = TouchListenerProxy.class.getName();
	
	//水平方向移动操作最小移动距离阈值
	private static final int HOLD_FINGER_THRESHOLD_VALUE = 50;
		
	//触摸操作类型
	public enum TouchOperateType
	{
		/**
		 * 单击
		 */
		touch_singleTap,
		/**
		 * 双击
		 */
		touch_doubleTap,
		/**
		 * 水平方向移动
		 */
		touch_moveHorizontal,
		/**
		 * 左半边垂直方向移动 
		 */
		touch_moveVerticalLeft,
		/**
		 * 右半边垂直方向移动
		 */
		touch_moveVerticalRight
	}
	
	//上次触摸时间戳
	private long lastTapTime = 0;
	
	//DOWN事件的触摸点X坐标
	private float downX =  0;
	
	//DOWN事件的触摸点Y坐标
	private  float downY = 0;
	
	//当前的触摸操作类型
	private TouchOperateType operateType = 
		TouchOperateType.touch_singleTap;
	
	//控制类型
	public int callbackFlags = 0x00000007;
	
	/**
	 * Package-private so TapRunnable can read it. callbackFlags bits gate the callbacks: 0x0001
	 * single tap, 0x0002 double tap, 0x0004 gesture start, scroll and end; the default 0x7 enables
	 * all three.
	 */
	TouchGestureCallback listener = null;
	
	public final void setListener(TouchGestureCallback listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 触摸的相应事件处理
	 * @param v	触摸的View对象
	 * @param event	触摸事件对象
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) { 
		
		// Masking drops the pointer index, so extra-finger events such as ACTION_POINTER_DOWN
		// match no case and are ignored.
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN://单指触摸事件
				//初始暂定类型为轻触
				operateType = TouchOperateType.touch_singleTap;
				
				//单指触摸的X坐标
				downX = event.getX();
				
				//单指触摸y坐标
				downY = event.getY();
				
				break;
			case MotionEvent.ACTION_MOVE:
				{
					//单指移动坐标
					float moveX = event.getX();
					float moveY = event.getY();
					
					boolean  isValid = false;
					
					// Classification happens once per touch. Horizontal is tested first, so a move
					// of dx=60, dy=80 counts as horizontal. A vertical swipe's side follows the
					// current X against half the view width: at width 1080, X=400 is left.
					if(operateType == TouchOperateType.touch_singleTap)
					{
						float viewWidth = v.getWidth();
						
						if(operateType == TouchOperateType.touch_singleTap)
						{
							//如果是单击事件，则判断其为左右移动还是上下移动
							
							//判定为水平方向移动
							if(Math.abs(moveX-downX)>HOLD_FINGER_THRESHOLD_VALUE)
							{
								operateType = TouchOperateType.touch_moveHorizontal;
								
								//水平移动开始事件
								if (listener != null)
								{
									// 水平滑动手势开始事件
									if((callbackFlags&0x0004) != 0)
										listener.onGestureStart(operateType);	
								}
								
								isValid = true;
							}
							else if(Math.abs(moveY-downY)>HOLD_FINGER_THRESHOLD_VALUE)
							{
								// 点击区域为视频播放窗口父控件窗口的左边
								if(moveX < (viewWidth/2.0F))
								{
									//判定为左半边垂直方向移动
									operateType = TouchOperateType.touch_moveVerticalLeft;
									//左半边垂直方向移动开始事件
									if (listener != null)
									{
										//垂直方向滑动手势开始事件
										if((callbackFlags&0x0004) != 0)
											listener.onGestureStart(operateType);
									}
									
									isValid = true;
								}
								// 点击区域为视频播放窗口父控件窗口的右边
								else
								{
									//判定为右半边垂直方向移动
									operateType = TouchOperateType.touch_moveVerticalRight;
									//右半边垂直方向移动开始事件
									if (listener != null)
									{
										// 垂直方向滑动手势开始事件
										if((callbackFlags&0x0004) != 0)
											listener.onGestureStart(operateType);
									}
									
									isValid = true;
								}

							}

						} 
						
						// Rebasing the origin to the point of recognition makes the first scroll
						// delta start there rather than at the DOWN point.
						if(isValid)
						{
							downX = moveX;
							downY = moveY;
						}
					}
					else
					{
						if(operateType == TouchOperateType.touch_moveHorizontal)
						{
							//水平方向移动  回调逻辑
							if (listener != null)
							{
								if((callbackFlags&0x0004) != 0)
									listener.onHorizontalScroll(moveX, downX);
							}
						}
						else if (operateType == TouchOperateType.touch_moveVerticalLeft)
						{
							//左半边垂直方向移动  回调逻辑
							if (listener != null)
							{
								if((callbackFlags&0x0004) != 0)
									listener.onLeftVerticalScroll(moveY, downY);
							}
						}
						else if (operateType == TouchOperateType.touch_moveVerticalRight)
						{
							//右半边垂直方向移动  回调逻辑
							if (listener != null)
							{
								if((callbackFlags&0x0004) != 0)
									listener.onRightVerticalScroll(moveY, downY);
							}
						}
						
						// The origin follows each MOVE, so callbacks get step deltas: after X=100,
						// moves to X=110 then X=125 report (110,100) then (125,110).
						downX = moveX;
						
						downY = moveY;
						
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				switch(operateType)
				{
					// Two tap ends within 200 ms make a double tap: an UP at t=1000 posts the
					// single tap for t=1200, and an UP at t=1150 gives 150, cancels it and fires
					// onDoubleTap. Resetting lastTapTime makes a third quick tap start a new pair.
					case touch_singleTap:
					{
						//单击触摸则进行单击或双击时间的判断
						
						//当前触摸时间
						long currentTapTime = System.currentTimeMillis();
						
						//如果当前触摸与上次触摸时间相隔不超过200ms
						//认定为双击事件
						if ((currentTapTime - lastTapTime) <= 200) 
						{
							//双击事件回调
							// The double tap coming, disable the single tap.
							lastTapTime = 0;
							
							v.removeCallbacks(tapRunnable);

							if (listener != null)
							{
								if((callbackFlags&0x0002) != 0)
									listener.onDoubleTap();
							}
							return true;
						}
						else
						{
							lastTapTime = currentTapTime;

							//单击事件回调
							v.postDelayed(tapRunnable, 200);
						}
						
						break;
					}
					default:
						//手势（水平或垂直）结束回调
						if (listener != null)
						{
							if((callbackFlags&0x0004) != 0)
								listener.onGestureEnd(operateType);
						}
						break;				
				}	
				
				break;

		}
		// Consuming every event, including DOWN, keeps the MOVE and UP events of this touch coming
		// to this listener.
		return true; 
	}	
	
	/**
	 * Runnable object to handle single tap.
	 */
	private Runnable tapRunnable = new TapRunnable(this);
	
}
