/*
 * Holds one taxi hire as plain mutable data: its id, four long timestamps, start and end
 * locations, distance, total charge, wait count, the separate charge components with an on/off
 * flag for each, and free-text details. Only the id is fixed at construction; every other field
 * keeps Java's default of zero, false or null until a setter assigns it. PTDatabase stores whole
 * lists of these objects as JSON through Gson, which reads and writes the private fields directly,
 * and it finds records by comparing getId values.
 */
package com.beltato.portable.taximeter;

import android.location.Location;

@SuppressWarnings({"SameParameterValue", "unused", "RedundantThrows"})
class Hire {
    // The key PTDatabase matches with == when it replaces, reads or deletes a record; nothing in
    // this class keeps ids unique.
    private final int id;
    // Epoch milliseconds; PTDatabase.addHire sets both this and longModified, while appendHire
    // refreshes only longModified.
    private long longCreated;
    private long longModified;
    private long longStarted;
    private long longEnded;
    private Location locationS;
    private Location locationE;
    private float distance;
    private float charge;

    private float waitCount;
    // Kept as an int, apart from the float distance; the class does not convert between the two.
    private int distanceMes;
    private String distanceM;
    private float initialCharge;
    private float distanceCharge;
    private float waitCharge;
    private float extrasCharge;
    private float minCharge;
    private float maxCharge;
    private float taxCharge;
    // Each flag pairs with the charge amount of the same prefix above (initialActive with
    // initialCharge, and so on). This class never reads the flags, so any code that totals a
    // charge has to check them itself.
    private boolean initialActive;
    private boolean distanceActive;
    private boolean waitActive;
    private boolean minActive;
    private boolean maxActive;
    private boolean taxActive;

    private String details;
    // extrasDetail and extrasActive pair with extrasCharge in the same way as the flags above.
    private String extrasDetail;
    private boolean extrasActive;

    // Sets only the id, so a fresh hire has zero timestamps until PTDatabase.addHire stamps it.
    Hire(int id){
        this.id = id;

    }

    public int getId() {
        return id;
    }

    long getLongCreated() {
        return longCreated;
    }

    void setLongCreated(long longCreated) {
        this.longCreated = longCreated;
    }

    long getLongModified() {
        return longModified;
    }

    void setLongModified(long longModified) {
        this.longModified = longModified;
    }

    long getLongStarted() {
        return longStarted;
    }

    void setLongStarted(long longStarted) {
        this.longStarted = longStarted;
    }

    long getLongEnded() {
        return longEnded;
    }

    void setLongEnded(long longEnded) {
        this.longEnded = longEnded;
    }

    Location getLocationS() {
        return locationS;
    }

    void setLocationS(Location locationS) {
        this.locationS = locationS;
    }

    public Location getLocationE() {
        return locationE;
    }

    void setLocationE(Location locationE) {
        this.locationE = locationE;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    float getCharge() {
        return charge;
    }

    // Stores the given total as it is; nothing here recomputes it from the component charges or
    // their flags.
    void setCharge(float charge) {
        this.charge = charge;

    }


    float getWaitCount() {
        return waitCount;
    }

    void setWaitCount(float waitCount) {
        this.waitCount = waitCount;
    }

    String getDistanceM() {
        return distanceM;
    }

    int getDistanceMes() {
        return distanceMes;
    }

    void setDistanceMes(int distanceMes) {
        this.distanceMes = distanceMes;
    }

    float getInitialCharge() {
        return initialCharge;
    }

    void setInitialCharge(float initialCharge) {
        this.initialCharge = initialCharge;
    }

    float getDistanceCharge() {
        return distanceCharge;
    }

    void setDistanceCharge(float distanceCharge) {
        this.distanceCharge = distanceCharge;
    }

    float getWaitCharge() {
        return waitCharge;
    }

    void setWaitCharge(float waitCharge) {
        this.waitCharge = waitCharge;
    }

    float getExtrasCharge() {
        return extrasCharge;
    }

    void setExtrasCharge(float extrasCharge) {
        this.extrasCharge = extrasCharge;
    }

    float getMinCharge() {
        return minCharge;
    }

    void setMinCharge(float minCharge) {
        this.minCharge = minCharge;
    }

    float getMaxCharge() {
        return maxCharge;
    }

    void setMaxCharge(float maxCharge) {
        this.maxCharge = maxCharge;
    }

    float getTaxCharge() {
        return taxCharge;
    }

    void setTaxCharge(float taxCharge) {
        this.taxCharge = taxCharge;
    }

    boolean isInitialActive() {
        return initialActive;
    }

    void setInitialActive(boolean initialActive) {
        this.initialActive = initialActive;
    }

    boolean isDistanceActive() {
        return distanceActive;
    }

    void setDistanceActive(boolean distanceActive) {
        this.distanceActive = distanceActive;
    }

    boolean isWaitActive() {
        return waitActive;
    }

    void setWaitActive(boolean waitActive) {
        this.waitActive = waitActive;
    }

    boolean isMinActive() {
        return minActive;
    }

    void setMinActive(boolean minActive) {
        this.minActive = minActive;
    }

    boolean isMaxActive() {
        return maxActive;
    }

    void setMaxActive(boolean maxActive) {
        this.maxActive = maxActive;
    }

    boolean isTaxActive() {
        return taxActive;
    }

    void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }


    public String getDetails() {
        return details;
    }

    void setDetails(String details) {
        this.details = details;
    }

    public boolean isExtrasActive() {
        return extrasActive;
    }

    void setExtrasActive(boolean extrasActive) {
        this.extrasActive = extrasActive;
    }

    public String getExtrasDetail() {
        return extrasDetail;
    }

    public void setExtrasDetail(String extrasDetail) {
        this.extrasDetail = extrasDetail;
    }
}
