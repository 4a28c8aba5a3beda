/*
 * Cling's Android UPnP service, set up with UpnpConfiguration; any exception thrown while the base
 * service shuts down is caught and dropped.
 */
package com.velvilix.service;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class WireUpnpService extends AndroidUpnpServiceImpl {

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new UpnpConfiguration(this, wifiManager);
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {

		}
	}
}
