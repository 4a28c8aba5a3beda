/*
 * Row click handler for ListDialog: it reports the position to the callback if one is set, then
 * dismisses, so one selection closes the dialog.
 */
package com.velvilix.videomaster.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	final ListDialog dialog;

	ListItemClickListener(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (dialog.listener != null)
			dialog.listener.onItemSelected(position);
		dialog.dismiss();
	}
}
