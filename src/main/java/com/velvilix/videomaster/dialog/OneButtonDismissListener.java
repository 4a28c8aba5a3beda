/*
 * Default OneButtonDialog button handler: it dismisses the dialog passed to onClick and ignores
 * which.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;

final class OneButtonDismissListener implements DialogInterface.OnClickListener {
	final OneButtonDialog dialog;

	OneButtonDismissListener(OneButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
