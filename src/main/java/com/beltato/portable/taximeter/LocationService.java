/*
 * Tracks the device's position through the Google Play fused location API and, while a hire is
 * running, adds up the distance driven and the time spent stopped. onStartCommand builds the
 * request and connects the client; onConnected asks for updates if fine location permission is
 * granted; each fix then reaches viewLocation. setRunning(true) resets the counters and pins a
 * foreground notification, while a Timer-driven WaitTimerTask marks waiting and grows countWait.
 * Activities bind, get the instance through MyBinder and poll the getters; fields shared with the
 * timer thread are volatile.
 */
package com.beltato.portable.taximeter;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Waiting time in minutes: each 6-second timer tick after the first adds 0.1, so one minute of
     * standing still adds about 1.0.
     */
    private volatile float countWait = 0;
    private volatile boolean running;
    /**
     * True while a WaitTimerTask is scheduled; it stops viewLocation from scheduling a second task
     * while the car stays stopped.
     */
    private volatile boolean scheduled;
    private float distance = 0F;
    private final IBinder mBinder = new MyBinder();
    private volatile boolean moving;
    private volatile boolean waiting;
    private Calendar timeStarted;
    private Calendar currentTime;

    private Location currentLocation;
    private Location pastLocation;
    private Location startLocation;

    private float speed = 0F;

    /**
     * Makes the first timer run, at the end of the wait delay, only switch waiting on, so counting
     * begins one period later.
     */
    private volatile boolean firstDelayCount;
    private int waitDelay;

    private TimerTask timerTask;
    private Timer timer;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLocationAPIs();
        // Not sticky: if the system kills the service, it is not restarted until something starts
        // it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i("TAXIMET", "onCreate");
        running = false;
        scheduled = false;
        // One Timer thread serves every WaitTimerTask for the service's whole life; onDestroy
        // cancels it, and after that it cannot schedule again.
        timer = new Timer();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, so a changed preference applies only once the service is created again.
        waitDelay = sharedPreferences.getInt("wait_delay_new", CommonMethods.default_wait_delay);
    }

    @Override
    public void onDestroy() {
        Log.i("TAXIMET", "onDestroy");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        timer.cancel();
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Resets the same counters as setRunning(true) but keeps pastLocation, any scheduled wait task
     * and the notification, so the next moving fix still adds its distance from the last moving
     * fix.
     */
    public void clear() {
        distance = 0F;
        speed = 0F;
        countWait = 0;
        timeStarted = Calendar.getInstance();
        startLocation = currentLocation;
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            distance = 0F;
            speed = 0F;
            countWait = 0;
            timeStarted = Calendar.getInstance();
            // currentLocation is null until a fix under 100 m accuracy has arrived, and in that
            // case so is the start location.
            startLocation = currentLocation;
            // The next hire's distance starts from its own first moving fix.
            pastLocation = null;
            // A wait task left over from before the hire is cancelled, so the new hire's wait
            // delay starts over from its own first stopped fix.
            if (scheduled) {
                timerTask.cancel();

                scheduled = false;
                waiting = false;
            }
            Intent intentMain = new Intent(this, TaxiMeterActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        intentMain, 0);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.taxi_running));
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher));
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setVibrate(new long[]{0, 100});
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            Notification notification = builder.build();
            // Foreground status keeps the service alive while the hire runs; stopForeground(true)
            // in the else branch removes this notification.
            startForeground(1338, notification);
        } else {
            stopForeground(true);
        }
    }

    public GoogleApiClient getGoogleClient() {
        return mGoogleApiClient;
    }



    private void startLocationAPIs() {
        // The request is rebuilt on each start command, but the client is built only once and
        // connect is called only when it is not connected, so repeated starts don't open a second
        // connection.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(CommonMethods.UPDATE_INTERVAL)
                .setFastestInterval(CommonMethods.FASTEST_INTERVAL)
                .setSmallestDisplacement(CommonMethods.SMALLEST_DISPLACEMENT);


        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public LocationRequest getLocationRequest() {
        return mLocationRequest;
    }
    
    public float getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCountWait() {
        return countWait;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Calendar getCurrentTime() {
        return currentTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Calendar getTimeStarted() {
        return timeStarted;
    }

    public boolean isWait() {
        return waiting;
    }

    public boolean isRunning() {
        return running;
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("TAXIMET", "onConnected");
        // Without fine location permission no updates are requested and nothing retries, so no
        // fixes arrive and distance stays 0.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("TAXIMET", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("TAXIMET", "onConnectionFailed");
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("TAXIMET", "onLocationChanged");
        viewLocation(location);
    }

    private void viewLocation(Location  location) {
        // Stamped on every fix, including ones rejected below, so it shows when the last fix
        // arrived rather than when the last one was used.
        currentTime = Calendar.getInstance();
        // getAccuracy is in metres; a fix at 100 m or worse changes nothing but currentTime.
        if (location.getAccuracy() < 100) {
            currentLocation = location;
            if (running) {
                // A fix without speed keeps the previous speed, so an old reading can linger until
                // a fix with speed arrives.
                if (location.hasSpeed()) {
                    speed = location.getSpeed();
                }
                // Location speed is in m/s. At or below 0.2 after rounding, the car counts as
                // stopped. The float result is compared with a float 0.2F: as a double, 0.2F is
                // a little above 0.2.
                if (CommonMethods.round(speed, 1) > 0.2F) {
                    moving = true;
                    // Adds the straight-line distance between consecutive moving fixes: if A and B
                    // are 35 m apart, distance grows by 35. Fixes while stopped never move
                    // pastLocation, so drift while parked isn't counted.
                    if (pastLocation != null) {
                        distance = distance + pastLocation.distanceTo(location);
                    }
                    pastLocation = location;
                    if (scheduled) {
                        timerTask.cancel();
                        scheduled = false;
                        waiting = false;
                    }
                } else {
                    moving = false;
                    if (!scheduled) {
                        // after the wait delay, count waiting time every 6 seconds
                        timerTask = new WaitTimerTask();
                        // Example with a 30-second delay: at 30 s the task sets waiting, at 36 s
                        // countWait becomes 0.1, at 42 s it becomes 0.2, and so on.
                        timer.scheduleAtFixedRate(timerTask, waitDelay * 1000, 1000 * 6);
                        scheduled = true;
                        firstDelayCount = true;
                    }
                }
            }
        }
    }

    class WaitTimerTask extends  TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; movement or the end of the hire cancels this task and
            // clears the flags, and the next stopped fix schedules a new one.
            if (!moving && running) {
                if (firstDelayCount) {
                    waiting = true;
                    firstDelayCount = false;
                } else {
                    countWait = countWait + 0.1F;
                }

            } else {
                this.cancel();
                scheduled = false;
                waiting = false;
            }
        }
    }

    class MyBinder extends Binder {
        LocationService getService() {
            return LocationService.this;
        }
    }
}
