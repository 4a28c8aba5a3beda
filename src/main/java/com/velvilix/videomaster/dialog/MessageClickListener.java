/*
 * Bottom-button click for MessageDialog: it calls the listener stored as the clicked view's tag,
 * with index 0 and this dialog.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class MessageClickListener implements View.OnClickListener {
	final MessageDialog dialog;

	MessageClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) v.getTag()).onClick(dialog, 0);
	}
}
