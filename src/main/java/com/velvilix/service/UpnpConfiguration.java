/*
 * Configures the Cling Android UPnP service so its registry maintenance runs every 7000
 * milliseconds.
 */
package com.velvilix.service;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

final class UpnpConfiguration extends AndroidUpnpServiceConfiguration {

	final WireUpnpService service;

	UpnpConfiguration(WireUpnpService context, WifiManager wifimanager) {
		super(wifimanager);
		service = context;
	}

	@Override
	public final int getRegistryMaintenanceIntervalMillis() {

		return 7000;
	}
}
