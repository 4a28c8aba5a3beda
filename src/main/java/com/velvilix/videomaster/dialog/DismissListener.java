/*
 * Default handler for both TwoButtonDialog buttons; it dismisses the dialog it receives and
 * ignores which.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final TwoButtonDialog dialog;

	DismissListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
