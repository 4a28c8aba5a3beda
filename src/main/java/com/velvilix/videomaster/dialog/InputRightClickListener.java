/*
 * Right-button click for InputDialog: it calls the listener stored as the button tag, with index 1
 * and this dialog.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class InputRightClickListener implements View.OnClickListener {
	final InputDialog dialog;

	InputRightClickListener(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) dialog.rightButton.getTag()).onClick(dialog, 1);
	}
}
