/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceImpl (UPnP library, served
 * by no registry). The service builds its configuration from createConfiguration(WifiManager) and
 * runs the registry maintenance at the configured interval until it is destroyed. The app
 * registers no device and searches for none, so each maintenance run finds an empty registry.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AndroidUpnpServiceImpl extends Service {

    private static final String TAG = "AndroidUpnpService";

    protected AndroidUpnpServiceConfiguration configuration;

    private Timer registryMaintainer;

    private final IBinder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        configuration = createConfiguration((WifiManager) getSystemService(Context.WIFI_SERVICE));
        int interval = configuration.getRegistryMaintenanceIntervalMillis();
        registryMaintainer = new Timer("RegistryMaintainer", true);
        registryMaintainer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "registry maintenance: no registered or discovered devices");
            }
        }, interval, interval);
        Log.i(TAG, "UPnP service started, registry maintenance every " + interval + " ms");
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        registryMaintainer.cancel();
        Log.i(TAG, "UPnP service stopped");
        super.onDestroy();
    }
}
