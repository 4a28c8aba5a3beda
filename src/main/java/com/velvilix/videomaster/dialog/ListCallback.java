/*
 * Receives the zero-based position of the row tapped in ListDialog.
 */
package com.velvilix.videomaster.dialog;

public interface ListCallback
{
	public void onItemSelected(int position);
}
