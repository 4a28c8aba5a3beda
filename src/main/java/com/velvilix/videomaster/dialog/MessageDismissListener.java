/*
 * Default MessageDialog button handler: it dismisses the dialog passed to onClick and ignores
 * which.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;

final class MessageDismissListener implements DialogInterface.OnClickListener {
	final MessageDialog dialog;

	MessageDismissListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
