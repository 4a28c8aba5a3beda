/*
 * Bottom-button click for OneButtonDialog: it calls the listener stored as the clicked view's tag,
 * with index 0 and this dialog.
 */
package com.velvilix.videomaster.dialog;

import android.content.DialogInterface;
import android.view.View;

final class OneButtonClickListener implements View.OnClickListener {
	final OneButtonDialog dialog;

	OneButtonClickListener(OneButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		((DialogInterface.OnClickListener) v.getTag()).onClick(dialog, 0);
	}
}
