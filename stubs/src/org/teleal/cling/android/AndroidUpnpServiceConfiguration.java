/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceConfiguration (UPnP
 * library, served by no registry). It keeps the WifiManager it is given and the registry
 * maintenance interval, the one setting the app overrides.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration {

    protected final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Cling's default: the registry is maintained every second.
     */
    public int getRegistryMaintenanceIntervalMillis() {
        return 1000;
    }
}
