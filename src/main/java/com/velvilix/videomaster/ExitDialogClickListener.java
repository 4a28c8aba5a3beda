/*
 * Handles a click on the exit dialog, whichever button was pressed: it dismisses the dialog, stops
 * the download service, then finishes the main activity.
 */
package com.velvilix.videomaster;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	ExitDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.exitDialog.dismiss();
		activity.downloadManager.stopService();
		activity.finish();
	}
}
