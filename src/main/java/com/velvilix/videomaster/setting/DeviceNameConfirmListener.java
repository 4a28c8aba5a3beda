/*
 * Applies the device name typed into the share settings dialog once the user confirms. It trims
 * the text, shows it, stores it under my_device_name and clears the input.
 */
package com.velvilix.videomaster.setting;

import com.velvilix.videomaster.dialog.InputCallback;

final class DeviceNameConfirmListener implements InputCallback {

    final ShareSettingActivity activity;

    DeviceNameConfirmListener(ShareSettingActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void onResult(int result) {
		// Any result other than 1 leaves the name and the preference untouched.
		if (result == 1) {
            final String newName = activity.deviceNameInput.getText().toString().trim();
            activity.deviceNameView.setText(newName);
            activity.preferences.edit().putString("my_device_name", newName)
					.commit();
            // The dialog is reused, so clearing keeps the next edit starting empty.
            activity.deviceNameInput.setText("");
		}
	}
}
