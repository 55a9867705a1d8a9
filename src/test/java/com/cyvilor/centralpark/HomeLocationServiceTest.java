/*
 * Checks LocationService from two sides. Launching StartupActivity starts the service, and a fix
 * passed to it is written to the "CPStorage" preferences. LayoutActivity binds the service while
 * the map item is shown and unbinds that same connection when Home is chosen. The shadow
 * application records started services and bound and unbound connections, and the tests read them
 * back.
 */
package com.cyvilor.centralpark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Looper;

import com.cyvilor.centralpark.Maps.LocationService;
import com.cyvilor.centralpark.menu.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The location service started at launch stores each fix for the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationServiceTest {

    @Test
    public void launchStartsTheServiceAndAFixIsStored() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent started;
        // Startup may start other services first, so the queue is drained until a LocationService
        // intent appears or the queue is empty.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !LocationService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as the system would
        // after the recorded start.
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        Location fix = new Location("fused");
        // The values are stored as floats, so the asserts compare the same float conversions, e.g.
        // 40.7812f, with zero tolerance.
        fix.setLatitude(40.7812);
        fix.setLongitude(-73.9665);
        try {
            service.onLocationChanged(fix);
        } catch (IllegalStateException notConnected) {
            // With no Play services here the client never connects, so the switch to the
            // background request that follows the stored fix is refused.
        }

        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("CPStorage", Context.MODE_PRIVATE);
        // The 0f default makes a missing key fail the assert.
        assertEquals(40.7812f, storage.getFloat("User_Latitude", 0f), 0f);
        assertEquals(-73.9665f, storage.getFloat("User_Longitude", 0f), 0f);
    }

    @Test
    public void mapBindsTheServiceWhileItIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocationService.class);
        LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
        // Maps this intent to the binder from the service's own onBind, so a bind made by the map
        // fragment is answered with that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));

        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        // Showing the map must leave exactly one bound connection.
        activity.selectMenuItem(Item.MAP);
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertEquals(1, bound.size());
        ServiceConnection connection = bound.get(0);

        // Leaving the map throttles the service and unbinds it.
        activity.selectMenuItem(Item.HOME);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly that connection, and no other, must be recorded as unbound.
        assertEquals(Collections.singletonList(connection),
                shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
