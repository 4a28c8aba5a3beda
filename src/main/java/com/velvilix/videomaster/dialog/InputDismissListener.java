/*
 * Shared InputDialog button handler: it passes which (0 left, 1 right) to the callback when one is
 * set, then dismisses.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;

final class InputDismissListener implements DialogInterface.OnClickListener {
	final InputDialog dialog;

	InputDismissListener(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (this.dialog.listener != null)
		{
			this.dialog.listener.onResult(which);
		}
		dialog.dismiss();
	}
}
