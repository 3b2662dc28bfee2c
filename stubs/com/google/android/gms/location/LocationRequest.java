// Stand-in for Play services' LocationRequest: how often and after how much movement fixes are
// wanted.
package com.google.android.gms.location;

/**
 * Only the interval and smallest displacement are used; priority and fastest interval are
 * accepted and dropped, as the platform GPS provider has no such settings.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    float smallestDisplacement;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Milliseconds between fixes.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * Metres moved before a new fix is reported.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
