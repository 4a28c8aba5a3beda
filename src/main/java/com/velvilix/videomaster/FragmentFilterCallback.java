package com.velvilix.videomaster;

import com.velvilix.uibase.TabSelectionListener;
import com.velvilix.videomaster.fragment.NearbyFragment;

/**
 * Gate for tab switches: every tab except NearbyFragment always returns true.
 */
final class FragmentFilterCallback implements TabSelectionListener
{
	final MainActivityDelayedTask task;

	FragmentFilterCallback(MainActivityDelayedTask task) {
		this.task = task;
	}
	
	@Override
	public final boolean onTabSelected(String tabName) {
		boolean ret = true;
		// Short-circuit order: the share check runs only once the agreement is already accepted.
		if (tabName.equals(NearbyFragment.class.getSimpleName()))
		{
			// the nearby tab is only allowed when neither the agreement nor the share screen had to be shown
			ret = !UserAgreementActivity.showIfNotAccepted(task.activity, 1204)
					&& !FileShareActivity.launchShareIfNeeded(task.activity, 1205);
		}
		
		return ret;
	}

}
