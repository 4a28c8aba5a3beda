/*
 * Starts the UPnP service declared in the manifest and checks the configuration it builds: a 7000
 * ms registry maintenance interval and a reference back to the service. Once the service is
 * stopped, Host must find no instance.
 */
package com.velvilix.service;

import android.app.Application;
import android.content.Intent;

import com.velvilix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WireUpnpServiceTest {
    @Test
    public void declaredStartsWithItsConfigurationAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepareDevice(null);
        // resolveService finds the service only if the manifest declares it.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, WireUpnpService.class), 0));
        app.startService(new Intent(app, WireUpnpService.class));
        Host.pass(100);
        WireUpnpService service = Host.service(WireUpnpService.class);
        assertNotNull(service);
        UpnpConfiguration configuration = ReflectionHelpers.getField(service, "configuration");
        assertEquals(7000, configuration.getRegistryMaintenanceIntervalMillis());
        // The configuration holds the very service instance that created it.
        assertEquals(service, configuration.service);

        app.stopService(new Intent(app, WireUpnpService.class));
        Host.pass(100);
        assertNull(Host.service(WireUpnpService.class));
    }
}
