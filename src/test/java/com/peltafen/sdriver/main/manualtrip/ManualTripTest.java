package com.peltafen.sdriver.main.manualtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class ManualTripTest {

    /** A fix at Central Station, then the drawer's manual trip entry, as the driver taps it. */
    static ManualTripFragment open(MainActivity main, double lat, double lng) throws Exception {
        if (lat != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            run(20, () -> false);
        }
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((com.peltafen.base.menu.NavigationItem) drawer.getItemAtPosition(i)).id == 2) {
                drawer.performItemClick(null, i, i);
            }
        }
        run(50, () -> main.getCurrentFragment() instanceof ManualTripFragment);
        return (ManualTripFragment) main.getCurrentFragment();
    }

    /** Runs the main looper with its clock, and the network threads, for up to tenths/10 s or until done. */
    static void run(int tenths, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void explore() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            ManualTripFragment trip = open(main, 21.0246, 105.8413);
            run(50, () -> false);
            System.out.println("FRAG " + main.getCurrentFragment() + " from=" + trip.tempTrip.fromAddress.address + " name=" + trip.tempTrip.fromAddress.name + " calls=" + session.server.calls);
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
    }
}
