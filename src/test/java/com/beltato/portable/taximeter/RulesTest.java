/*
 * Checks core rules against Robolectric's system services: how PTDatabase stores, replaces and
 * deletes hires, how new hire ids are drawn, how values are rounded, and how LocationService
 * handles simulated GPS fixes. The fix helper builds each fix 2 seconds after the last one using
 * tick, which counts fixes within the test. It delivers the fix through the shadow LocationManager
 * and idles the main looper, so the service has handled it before the next assertion.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int tick;

    @Test
    public void hireStore() {
        PTDatabase db = new PTDatabase(app);
        // An empty store returns null rather than an empty list, and deleting a missing id returns
        // an empty string.
        assertNull(db.getArrayListHire());
        assertNull(db.getHire(1));
        assertEquals("", db.deleteHire(1));
        // appendHire only replaces a hire that is already stored, so with no hire 1 present it
        // adds nothing.
        db.appendHire(new Hire(1));
        assertNull(db.getArrayListHire());

        Hire first = new Hire(1);
        first.setCharge(10);
        db.addHire(first);
        Hire second = new Hire(2);
        Location start = new Location(LocationManager.GPS_PROVIDER);
        start.setLatitude(6.9);
        second.setLocationS(start);
        db.addHire(second);
        // The start location read back with the hire keeps its latitude.
        assertEquals(6.9, db.getHire(2).getLocationS().getLatitude(), 0);
        // addHire gives the hire a creation time.
        assertTrue(db.getHire(2).getLongCreated() > 0);

        Hire changed = new Hire(1);
        changed.setCharge(15);
        // appendHire on stored id 1 replaces its charge of 10 with 15, and on unstored id 3 it
        // adds nothing. That leaves 2 hires, with id 1 first.
        db.appendHire(changed);
        db.appendHire(new Hire(3));
        assertEquals(2, db.getArrayListHire().size());
        assertEquals(1, db.getArrayListHire().get(0).getId());
        assertEquals(15, db.getHire(1).getCharge(), 0);

        // Deleting id 3 finds nothing. Deleting id 1 returns a message ending in the deleted
        // string and removes the hire.
        assertEquals("", db.deleteHire(3));
        assertTrue(db.deleteHire(1).endsWith(app.getString(R.string.deleted)));
        assertNull(db.getHire(1));
        assertEquals(1, db.getArrayListHire().size());
    }

    @Test
    public void newHireIdsAndRound() {
        // Ids drawn as the meter draws them, each saved before the next draw: none repeats a stored one.
        PTDatabase db = new PTDatabase(app);
        // Every id lies between 1 and 1000000 and matches no hire already stored.
        for (int i = 0; i < 50; i++) {
            int id = CommonMethods.getNewHireId(app);
            assertTrue(id >= 1 && id <= 1000000);
            assertNull(db.getHire(id));
            db.addHire(new Hire(id));
        }
        // Fifty draws produce fifty distinct stored hires.
        assertEquals(50, db.getArrayListHire().size());
        // Rounding to 2 places takes 2.345 to 2.35 and -2.345 to -2.35, away from zero for both
        // signs.
        assertEquals(2.35f, CommonMethods.round(2.345, 2), 0);
        assertEquals(-2.35f, CommonMethods.round(-2.345, 2), 0);
    }

    private void fix(double latitude, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // tick advances first, so fix n has a time of n × 2000 ms and an elapsed time of n × 2 s.
        tick++;
        location.setTime(tick * 2000L);
        location.setElapsedRealtimeNanos(tick * 2_000_000_000L);
        // Delivers the fix to the listeners registered with the location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationServiceFixes() {
        // Fine location permission is granted before the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The wait delay preference is written before the service is created; the test then runs
        // the wait timer by hand below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("wait_delay_new", 100000).commit();
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        fix(0.0, 10, 10);
        // Running is switched on after the first fix, which the service keeps as the start
        // location.
        service.setRunning(true);
        assertEquals(0.0, service.getStartLocation().getLatitude(), 0);

        // A fix with accuracy 100 is dropped, so the current location stays at latitude 0.0.
        fix(0.001, 100, 10);
        assertEquals(0.0, service.getCurrentLocation().getLatitude(), 0);
        // This accurate fix, 0.001 degree from the start, still adds no distance.
        fix(0.001, 10, 10);
        assertEquals(0, service.getDistance(), 0);
        // The next step of 0.001 degree latitude adds about 111 m.
        fix(0.002, 10, 10);
        float moved = service.getDistance();
        assertEquals(111, moved, 1);

        // A slow fix at speed 0.2 adds no distance despite the jump to 0.010, and it does not
        // start waiting by itself.
        fix(0.010, 10, 0.2f);
        assertEquals(moved, service.getDistance(), 0);
        assertFalse(service.isWait());
        // The first timer run switches waiting on with a count of 0, and two more runs bring the
        // count to 0.2.
        service.new WaitTimerTask().run();
        assertTrue(service.isWait());
        assertEquals(0, service.getCountWait(), 0);
        service.new WaitTimerTask().run();
        service.new WaitTimerTask().run();
        assertEquals(0.2, service.getCountWait(), 1e-6);

        // A moving fix ends waiting. Distance grows by the 0.002-degree step from 0.002 to 0.004,
        // about 222 m, reaching three times the earlier 111 m. So it is measured from the last
        // counted fix, not from the slow one at 0.010, and the wait count stays at 0.2.
        fix(0.004, 10, 5);
        assertFalse(service.isWait());
        assertEquals(moved * 3, service.getDistance(), 1);
        assertEquals(0.2, service.getCountWait(), 1e-6);
    }
}
