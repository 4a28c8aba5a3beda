package com.velvilix.videomaster;

import com.velvilix.videomaster.vod.VodPlayerParams$VodSourceType;

/**
 * Maps each source type's ordinal to a case number 1..3. Other constants stay 0.
 */
final class VodSourceTypeSwitchMap 
{
	static final int[] $SwitchMap$com$velvilix$videomaster$vod$VodPlayerParams$VodSourceType = new int[VodPlayerParams$VodSourceType.values().length];

	static
	{
		// NoSuchFieldError is ignored, so the class still loads if the enum lacks this constant at
		// run time.
		try
		{
			$SwitchMap$com$velvilix$videomaster$vod$VodPlayerParams$VodSourceType[VodPlayerParams$VodSourceType.local_appinner.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$velvilix$videomaster$vod$VodPlayerParams$VodSourceType[VodPlayerParams$VodSourceType.local_system.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$velvilix$videomaster$vod$VodPlayerParams$VodSourceType[VodPlayerParams$VodSourceType.local_navigate.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
