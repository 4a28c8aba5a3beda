/*
 * Delayed single-tap action: calls onSingleTap only when the proxy has a listener and
 * callbackFlags bit 0x0001 is set.
 */
package com.velvilix.videomaster.vod;

final class TapRunnable implements Runnable
{
	
	final TouchListenerProxy proxy;
	
	TapRunnable(TouchListenerProxy listener)
	{
		proxy = listener;
	}
	
	@Override
	public final void run()
	{
		if (proxy.listener != null)
		{
			if((proxy.callbackFlags&0x0001) != 0)
			{
				proxy.listener.onSingleTap();
			}
		}
	}

}
