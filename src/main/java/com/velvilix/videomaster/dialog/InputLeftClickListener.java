/*
 * Left-button click for InputDialog: it calls the listener stored as the button tag, with index 0
 * and this dialog.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class InputLeftClickListener implements View.OnClickListener {
	final InputDialog dialog;

	InputLeftClickListener(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) dialog.leftButton.getTag()).onClick(dialog, 0);
	}
}
