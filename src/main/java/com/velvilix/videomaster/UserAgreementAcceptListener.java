/*
 * On click, marks the user agreement as accepted, sets RESULT_CANCELED as the activity result, and
 * closes the agreement screen.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.view.View;

final class UserAgreementAcceptListener implements View.OnClickListener
{
	final UserAgreementActivity activity;
	
	UserAgreementAcceptListener(UserAgreementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		UserAgreementActivity.setAccepted(activity, true);
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
