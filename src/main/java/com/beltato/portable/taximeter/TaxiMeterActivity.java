package com.beltato.portable.taximeter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The meter screen that starts the app. It starts and binds LocationService, runs a hire from its
 * one button, shows the fare, distance and waiting time while the meter runs, and saves each
 * finished hire to PTDatabase.
 */
public class TaxiMeterActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS_LOCATION = 146;
    private Context context;
    private SharedPreferences preferences;
    private LocationService locationService;
    private boolean bound;
    private TextView fareText, distanceText, waitText;
    private Button startStopButton;
    private final Handler handler = new Handler();
    private final Runnable updateRunnable = new UpdateRunnable();
    private final ServiceConnection serviceConnection = new LocationServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_meter);
        setSupportActionBar(findViewById(R.id.toolbar));

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        fareText = findViewById(R.id.textFare);
        distanceText = findViewById(R.id.textDistance);
        waitText = findViewById(R.id.textWait);
        startStopButton = findViewById(R.id.startStopButton);
        // The button waits for the service, which holds the meter.
        startStopButton.setEnabled(false);
        startStopButton.setOnClickListener(new StartStopClickListener());

        // LocationService asks for fixes only when it connects with the permission held, so it is
        // started once the permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings return here with FLAG_ACTIVITY_CLEAR_TOP, maybe with another unit or tariff.
        if (locationService != null) {
            showFare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }
    }

    private void startLocationService() {
        // Started as well as bound, so a running hire outlives this screen.
        Intent intent = new Intent(context, LocationService.class);
        startService(intent);
        bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(updateRunnable);
        if (bound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_taxi_meter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_history:
                intent = new Intent(context, HistoryListActivity.class);
                intent.putExtra(CommonMethods.PRINT_ENABLED, preferences.getBoolean(CommonMethods.PRINT_ENABLED, false));
                intent.putExtra(CommonMethods.PROFILE_ENABLED, preferences.getBoolean(CommonMethods.PROFILE_ENABLED, false));
                startActivity(intent);
                return true;
            case R.id.action_settings:
                // Without a fix, or without the service, the coordinates are sent as 0.
                Location location = locationService != null ? locationService.getCurrentLocation() : null;
                intent = new Intent(context, SettingsListActivity.class);
                intent.putExtra(CommonMethods.LATITUDE, location != null ? location.getLatitude() : 0D);
                intent.putExtra(CommonMethods.LONGITUDE, location != null ? location.getLongitude() : 0D);
                startActivity(intent);
                return true;
            case R.id.action_tariff:
                // MODE 0 opens the tariff read-only.
                intent = new Intent(context, SettingsTariffActivity.class);
                intent.putExtra(CommonMethods.MODE, 0);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fare rule, for the display and the saved hire: a Hire under the given id holding the
     * distance in the preferred unit, the waiting minutes, each charge and the tariff switches.
     * The charge excludes tax, which is kept apart in taxCharge.
     */
    static Hire fare(SharedPreferences preferences, int id, float metres, float countWait) {
        Hire hire = new Hire(id);
        // 0 is km and 1 is mile, as in distance_list_values.
        int distanceMes = preferences.getInt("distance_list_new", 0);
        double d = metres * preferences.getFloat("speed_calibration", CommonMethods.default_speed_calibration)
                / (distanceMes == 1 ? 1609.344 : 1000);
        double range = preferences.getFloat("rate_distance_range", CommonMethods.default_rate_range);
        hire.setInitialActive(preferences.getBoolean("switch_initial_fare", CommonMethods.default_initial_switch));
        hire.setDistanceActive(preferences.getBoolean("switch_distance_fare", CommonMethods.default_distance_switch));
        hire.setWaitActive(preferences.getBoolean("switch_waiting_fare", CommonMethods.default_waiting_switch));
        hire.setMinActive(preferences.getBoolean("switch_minimum_fare", CommonMethods.default_minimum_switch));
        hire.setMaxActive(preferences.getBoolean("switch_maximum_fare", CommonMethods.default_maximum_switch));
        hire.setTaxActive(preferences.getBoolean("switch_tax", CommonMethods.default_tax_switch));
        float minimum = preferences.getFloat("rate_minimum", CommonMethods.default_minimum_rate);
        float maximum = preferences.getFloat("rate_maximum", CommonMethods.default_maximum_rate);

        double initialCharge = hire.isInitialActive() ? preferences.getFloat("rate_start_new", CommonMethods.default_start_rate) : 0;
        // The first range is charged at rate0 and the rest at the distance rate.
        double distanceCharge = hire.isDistanceActive()
                ? Math.min(d, range) * preferences.getFloat("rate0_distance_new", CommonMethods.default_distance_rate0)
                + Math.max(d - range, 0) * preferences.getFloat("rate_distance_new", CommonMethods.default_distance_rate) : 0;
        double waitCharge = hire.isWaitActive() ? countWait * preferences.getFloat("rate_time_new", CommonMethods.default_waiting_rate) : 0;
        double charge = initialCharge + distanceCharge + waitCharge;
        if (hire.isMinActive() && charge < minimum) {
            charge = minimum;
        }
        if (hire.isMaxActive() && charge > maximum) {
            charge = maximum;
        }
        double taxCharge = hire.isTaxActive() ? charge * preferences.getFloat("tax", CommonMethods.default_tax) / 100 : 0;

        hire.setDistance(CommonMethods.round(d, 2));
        hire.setDistanceMes(distanceMes);
        hire.setWaitCount(countWait);
        hire.setInitialCharge(CommonMethods.round(initialCharge, 2));
        hire.setDistanceCharge(CommonMethods.round(distanceCharge, 2));
        hire.setWaitCharge(CommonMethods.round(waitCharge, 2));
        hire.setMinCharge(CommonMethods.round(minimum, 2));
        hire.setMaxCharge(CommonMethods.round(maximum, 2));
        hire.setCharge(CommonMethods.round(charge, 2));
        hire.setTaxCharge(CommonMethods.round(taxCharge, 2));
        return hire;
    }

    private void showFare() {
        Hire hire = fare(preferences, 0, locationService.getDistance(), locationService.getCountWait());
        String currency = preferences.getString("currency", getString(R.string.default_currency));
        String cent = preferences.getString("cent", "");
        // As in History's rows, the fare includes tax when tax is on.
        fareText.setText(String.format(Locale.getDefault(), "%s%.2f%s", currency,
                hire.isTaxActive() ? hire.getCharge() + hire.getTaxCharge() : hire.getCharge(), cent));
        distanceText.setText(String.format(Locale.getDefault(), "%.2f %s", hire.getDistance(),
                getString(hire.getDistanceMes() == 1 ? R.string.mile : R.string.km)));
        waitText.setText(String.format(Locale.getDefault(), "%.1f %s", hire.getWaitCount(),
                getString(R.string.print_minutes)));
    }

    private void showRunning() {
        startStopButton.setText(locationService.isRunning() ? R.string.stop : R.string.start);
        handler.removeCallbacks(updateRunnable);
        updateRunnable.run();
    }

    private void saveHire() {
        Hire hire = fare(preferences, CommonMethods.getNewHireId(context),
                locationService.getDistance(), locationService.getCountWait());
        hire.setLongStarted(locationService.getTimeStarted().getTimeInMillis());
        hire.setLongEnded(Calendar.getInstance().getTimeInMillis());
        hire.setLocationS(locationService.getStartLocation());
        hire.setLocationE(locationService.getCurrentLocation());
        new PTDatabase(context).addHire(hire);
    }

    class StartStopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (locationService.isRunning()) {
                saveHire();
                locationService.setRunning(false);
            } else {
                locationService.setRunning(true);
            }
            showRunning();
        }
    }

    class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            showFare();
            // The display refreshes only while the meter runs.
            if (locationService.isRunning()) {
                handler.postDelayed(this, CommonMethods.UPDATE_INTERVAL);
            }
        }
    }

    class LocationServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationService = ((LocationService.MyBinder) service).getService();
            startStopButton.setEnabled(true);
            showRunning();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service runs in the app's own process, so it is lost only with the app.
        }
    }
}
