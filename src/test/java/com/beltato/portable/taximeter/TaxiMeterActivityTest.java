/*
 * Drives the meter screen under Robolectric, with the location service created, started and bound
 * by hand and GPS fixes fed through the shadow LocationManager. One test runs a whole hire: start,
 * three fixes, a display refresh, stop, the stored hire, the history list, a settings change and a
 * second hire. Another checks that fine location is asked for before any service is started, and a
 * third calls the static fare rule directly while preferences change step by step. Robolectric
 * gives each test a new application, so preferences set in one test do not reach another.
 */
package com.beltato.portable.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaxiMeterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hireFromTheStartButtonEndsInHistoryWithItsCharge() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric starts no service itself, so the service is created and given a start
        // command here, and its binder is registered so that the activity's bindService reaches
        // this instance.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(null));
        ActivityController<TaxiMeterActivity> controller = Robolectric.buildActivity(TaxiMeterActivity.class).setup();
        TaxiMeterActivity meter = controller.get();
        // Runs the posted bind callback before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = meter.findViewById(R.id.startStopButton);
        button.performClick();
        assertTrue(service.isRunning());
        assertEquals(meter.getString(R.string.stop), button.getText().toString());

        // Three moving fixes about 1 km apart, 2 s apart.
        for (int i = 0; i < 3; i++) {
            // A step of 0.009 degrees of latitude is about 1 km, so fixes at 0, 0.009 and 0.018
            // add up to about 2000 m, hence the 1900 to 2100 bound.
            simulateFix(0.009 * i, i);
        }
        float metres = service.getDistance();
        assertTrue(metres > 1900 && metres < 2100);
        double km = metres * CommonMethods.default_speed_calibration / 1000;
        // Expected charge is 50 plus 30 per km past the first; with km = 2.0 that is 50 + 30 =
        // 80.00.
        float charge = CommonMethods.round(50 + (km - 1) * 30, 2);
        // The display follows every UPDATE_INTERVAL while the meter runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommonMethods.UPDATE_INTERVAL));
        // The default currency prefix is "$" with two decimals.
        assertEquals(String.format("$%.2f", charge), ((TextView) meter.findViewById(R.id.textFare)).getText().toString());
        button.performClick();
        assertFalse(service.isRunning());

        ArrayList<Hire> hires = new PTDatabase(app).getArrayListHire();
        assertEquals(1, hires.size());
        Hire hire = hires.get(0);
        assertEquals(CommonMethods.round(km, 2), hire.getDistance(), 0);
        assertEquals(charge, hire.getCharge(), 0);
        // The end point is the third fix, 0.018 = 2 × 0.009.
        assertEquals(2, hire.getLocationE().getLatitude() / 0.009, 1e-6);

        shadowOf(meter).clickMenuItem(R.id.action_history);
        // Robolectric only records the started intent, so the history screen is built from it by
        // hand.
        Intent historyIntent = shadowOf(meter).getNextStartedActivity();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, historyIntent).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // The RecyclerView makes its rows only after measure and layout, so a 480 × 800 pass is
        // forced before the row at position 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label);
        assertEquals(String.format("$%.2f", charge), price.getText().toString());

        // Settings return to the meter, which shows their unit and currency.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("distance_list_new", 1)
                .putString("currency", "A$").putString("cent", " AUD").apply();
        // Stops and restarts the activity, as on coming back from settings; the checks below
        // expect the new unit and currency to be shown after resume.
        controller.pause().stop().restart().start().resume();
        assertTrue(((TextView) meter.findViewById(R.id.textFare)).getText().toString().matches("A\\$[0-9.]+ AUD"));
        // The distance text is split at the space; its second word is the unit.
        assertEquals(meter.getString(R.string.mile), ((TextView) meter.findViewById(R.id.textDistance)).getText().toString().split(" ")[1]);

        // The next hire starts 9 km north of where this one ended and charges only its own fixes.
        button.performClick();
        simulateFix(0.1, 3);
        simulateFix(0.109, 4);
        // Only 0.1 to 0.109, about 1000 m, may count: the 9 km jump from 0.018 to 0.1 must not.
        assertEquals(1000, service.getDistance(), 10);
    }

    private void simulateFix(double latitude, int i) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setAccuracy(5);
        location.setSpeed(10);
        // Both clocks advance by 2 s per step, so i orders the fixes; accuracy 5 m and speed 10
        // m/s give each fix a precise, moving reading.
        location.setTime(1000000 + 2000 * i);
        location.setElapsedRealtimeNanos(2000000000L * (i + 1));
        shadowOf(locationManager).simulateLocation(location);
        // The shadow delivers the fix through the main looper, so idling runs that delivery before
        // the caller reads the distance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForLocationBeforeStartingTheService() {
        TaxiMeterActivity meter = Robolectric.buildActivity(TaxiMeterActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(meter).getLastRequestedPermission().requestedPermissions[0]);
        // No permission was granted in this test, so no service has been started yet.
        assertNull(shadowOf(app).getNextStartedService());
        // The grant is passed back under the request code the activity used.
        meter.onRequestPermissionsResult(shadowOf(meter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void fareRuleFollowsTheTariff() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A calibration of 1 makes 3000 m exactly 3 km.
        preferences.edit().putFloat("speed_calibration", 1).apply();
        // Defaults: 50 + (1 km × 0 + 2 km × 30) + 2 minutes × 5.
        Hire hire = TaxiMeterActivity.fare(preferences, 7, 3000, 2);
        // The id given to fare is carried through unchanged.
        assertEquals(7, hire.getId());
        assertEquals(3.0, hire.getDistance(), 0);
        assertEquals(60, hire.getDistanceCharge(), 0);
        assertEquals(10, hire.getWaitCharge(), 0);
        assertEquals(120, hire.getCharge(), 0);
        assertEquals(0, hire.getTaxCharge(), 0);
        // The first range at rate0.
        preferences.edit().putFloat("rate0_distance_new", 10).putFloat("rate_distance_range", 1.5F).apply();
        // The first 1.5 km cost 10 each (15) and the other 1.5 km cost 30 each (45); with 50
        // initial and 10 waiting that is 120.
        assertEquals(50 + 15 + 45 + 10, TaxiMeterActivity.fare(preferences, 0, 3000, 2).getCharge(), 0);
        preferences.edit().remove("rate0_distance_new").remove("rate_distance_range").apply();
        // Miles.
        preferences.edit().putInt("distance_list_new", 1).apply();
        // Three miles in metres, with miles as the unit, count as 3 units and give the same 120.
        hire = TaxiMeterActivity.fare(preferences, 0, 3 * 1609.344F, 2);
        assertEquals(1, hire.getDistanceMes());
        assertEquals(120, hire.getCharge(), 0);
        // A switch off.
        preferences.edit().putBoolean("switch_initial_fare", false).apply();
        hire = TaxiMeterActivity.fare(preferences, 0, 3 * 1609.344F, 2);
        assertEquals(0, hire.getInitialCharge(), 0);
        // Dropping the initial 50 leaves 120 − 50 = 70.
        assertEquals(70, hire.getCharge(), 0);
        // Minimum raises, maximum lowers, tax is kept apart.
        preferences.edit().putBoolean("switch_minimum_fare", true).putFloat("rate_minimum", 150).apply();
        // A minimum of 150 raises 70 to 150.
        assertEquals(150, TaxiMeterActivity.fare(preferences, 0, 3 * 1609.344F, 2).getCharge(), 0);
        preferences.edit().putBoolean("switch_maximum_fare", true).putFloat("rate_minimum", 0)
                .putFloat("rate_maximum", 40).putBoolean("switch_tax", true).putFloat("tax", 12.5F).apply();
        hire = TaxiMeterActivity.fare(preferences, 0, 3 * 1609.344F, 2);
        // A maximum of 40 caps the charge; 12.5% tax on 40 is 5, reported apart from the charge.
        assertEquals(40, hire.getCharge(), 0);
        assertEquals(5, hire.getTaxCharge(), 0);
    }
}
