/*
 * Once the main activity's fragment switcher exists, gives it a FragmentFilterCallback that
 * decides whether a tab may be selected.
 */
package com.velvilix.videomaster;

final class MainActivityDelayedTask implements Runnable
{
	final MainActivity activity;
	
	MainActivityDelayedTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity == null || activity.fragmentSwitcher == null) return;
		
		activity.fragmentSwitcher.setListener(new FragmentFilterCallback(this));
	}
}
