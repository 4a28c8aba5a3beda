/*
 * Left-button click for TwoButtonDialog: it calls whatever listener is currently stored as the
 * left button's tag, with index 0.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class LeftClickListener implements View.OnClickListener {
	final TwoButtonDialog dialog;

	LeftClickListener(TwoButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) dialog.leftButton.getTag()).onClick(dialog, 0);
	}
}
