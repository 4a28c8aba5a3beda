/*
 * Handler that installs the main activity's first content fragment when asked. Message 0 adds a
 * FolderFragment and sets the menu button to the folder icon, message 1 adds a LocalVideoFragment2
 * and sets the list icon, and any other code does nothing. Commits allow state loss, so a message
 * handled after the activity saved its state does not throw.
 */
package com.velvilix.videomaster;

import android.os.Handler;
import android.os.Message;

import com.velvilix.videomaster.fragment.FolderFragment;
import com.velvilix.videomaster.fragment.LocalVideoFragment2;

final class FragmentSwitchHandler extends Handler
{
	final MainActivity activity;
	
	FragmentSwitchHandler(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Once the activity is finishing, no fragment is added to the closing screen.
		if (activity == null || activity.isFinishing()) return;

		if (msg.what == 0)
		{
			activity.fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			activity.fragmentTransaction.add(R.id.fragment_container, new FolderFragment());
			activity.fragmentTransaction.commitAllowingStateLoss();
			activity.menuButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_folder));
		}
		else if (msg.what == 1)
		{
			activity.fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			activity.fragmentTransaction.add(R.id.fragment_container, new LocalVideoFragment2());
			activity.fragmentTransaction.commitAllowingStateLoss();
			activity.menuButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.list));
		}
	}
}
