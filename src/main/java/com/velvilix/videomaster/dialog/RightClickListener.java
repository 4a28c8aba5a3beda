/*
 * Right-button click for TwoButtonDialog: it also passes index 0, so a listener shared by both
 * buttons cannot tell them apart by which.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class RightClickListener implements View.OnClickListener {
	final TwoButtonDialog dialog;

	RightClickListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) dialog.rightButton.getTag()).onClick(dialog, 0);
	}
}
