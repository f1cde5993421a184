/*
 * Tracks the device location, through the fused provider and, when that request fails, through the
 * platform's best enabled provider. Every fix goes through onLocationChanged into put, which keeps
 * the latest fix and a store of up to 10 fixes keyed by seconds after a fixed anchor.
 * getLocation() returns the latest fix only if it passes the quality checks, and getLocation(long)
 * finds a stored fix within 60 s of a millisecond timestamp. Updates start in the constructor and
 * stop after a fix arrives while the app is backgrounded. The instance monitor guards the shared
 * state.
 */
package com.ralrevan.camera;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Looper;
import android.util.SparseArray;

import com.ralrevan.common.PermissionUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

class LocationManager extends com.google.android.gms.location.LocationCallback implements LocationListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * In epoch seconds; subtracting it keeps the second offsets small enough for int keys.
     */
    static final long LOCATION_SPARSE_ARRAY_ANCHOR_TIME = 1501545600;
    /**
     * 30000 ms, used as both the normal and fastest fused interval and as the platform minimum
     * time.
     */
    private static final long UPDATE_INTERVAL = 1000 * 30;
    /**
     * 60000 ms. Compared, in seconds, against the gap between a lookup offset and a stored key.
     */
    private static final long TIME_DIFF_CAP = 60 * 1000;
    /**
     * Location.getAccuracy is in meters, so a fix with a radius above 250 m is not good.
     */
    private static final double ACCURACY_CAP = 250d;
    private final Context context;
    private final FusedLocationProviderClient locationProviderClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private boolean running = false;
    private LocationCallback locationCallback;
    final SparseArray<Location> locationStore;
    /**
     * SparseArray keeps keys sorted, so put evicts the smallest key, which is the oldest second.
     */
    static final int LOCATION_STORE_CAPACITY = 10;

    LocationManager(Context context) {
        this.context = context;
        this.locationStore = new SparseArray<>(LOCATION_STORE_CAPACITY);

        this.locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);

        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(UPDATE_INTERVAL);
        this.locationRequest.setFastestInterval(UPDATE_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);

        // The task returned by the settings check is not listened to; updates are requested either
        // way.
        settingsClient.checkLocationSettings(builder.build());
        startUpdate();
    }

    private boolean hasGoodLocation() {
        synchronized (this) {
            if (lastLocation == null) {
                LOGGER.debug("location is empty");
                return false;
            }

            if (lastLocation.getAccuracy() > ACCURACY_CAP) {
                LOGGER.debug("location low accuracy");
                return false;
            }

            // Either coordinate being exactly 0 rejects the fix; for example latitude 0.0 with
            // longitude 10.0 fails.
            if (lastLocation.getLatitude() == 0d || lastLocation.getLongitude() == 0d) {
                LOGGER.debug("location is at [0, 0]");
                return false;
            }

            LOGGER.debug("got location");
            return true;
        }
    }

    private boolean hasPermissions(Context context) {
        // Both permissions are needed; coarse is checked first, so only its warning is logged when
        // both are missing.
        if (!PermissionUtils.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LOGGER.warnBig("!!NO Manifest.permission.ACCESS_COARSE_LOCATION");
            return false;
        }

        if (!PermissionUtils.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LOGGER.warnBig("!!NO Manifest.permission.ACCESS_FINE_LOCATION");
            return false;
        }

        return true;
    }

    synchronized Location getLocation() {
        // Never null: without a good fix a placeholder with provider "N/A" is returned.
        return lastLocation != null && hasGoodLocation() ? lastLocation : new Location("N/A");
    }

    synchronized Location getLocation(long timestamp) {
        // Keys are visited in ascending order, so the lowest matching key wins, not the closest.
        // If nothing is within TIME_DIFF_CAP, the result is null. Keys are in seconds.
        for (int i = 0; i < locationStore.size(); i++) {
            int key = locationStore.keyAt(i);
            Location item = locationStore.get(key);
            // timestamp is in milliseconds. For example, an offset of 1000 s matches a key of 1050
            // (gap 50 < 60) but not 1070 (gap 70).
            int timeDiff = (int) (timestamp / 1000 - LOCATION_SPARSE_ARRAY_ANCHOR_TIME);
            if (Math.abs(timeDiff - key) < TIME_DIFF_CAP / 1000) {
                return item;
            }
        }

        return null;
    }

    void addLocationCallback(LocationCallback cb) {
        locationCallback = cb;
    }

    synchronized private void stopUpdate() {
        LOGGER.debug("stopUpdate");
        // Both the fused and the platform listener are removed, whichever of them is active.
        if (running) {
            locationProviderClient.removeLocationUpdates(this);
            getPlatformManager().removeUpdates(platformListener);
        }
        running = false;
    }

    @SuppressWarnings("MissingPermission")
    synchronized void startUpdate() {
        LOGGER.debug("startUpdate");
        if (!running) {
            // Returning before running is set lets a later call try again once permission is
            // granted.
            if (!hasPermissions(context)) {
                LOGGER.error("Location Permissions not granted.");
                return;
            }
            // Fused results arrive on the looper of the calling thread.
            locationProviderClient.requestLocationUpdates(this.locationRequest, this, Looper.myLooper())
                    .addOnFailureListener(this::requestPlatformUpdates);
        }
        // Set as soon as the request is sent, also when the fused request later fails and the
        // platform provider takes over.
        running = true;
    }

    /**
     * Without Google Play services the fused provider fails, and the device's best enabled provider
     * then feeds onLocationChanged. A repeated request replaces the listener's earlier one.
     */
    @SuppressWarnings("MissingPermission")
    private void requestPlatformUpdates(Exception e) {
        LOGGER.warn("fused location unavailable: {}", e.getMessage());
        final android.location.LocationManager platformManager = getPlatformManager();
        final String provider = platformManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            // Minimum distance 0, so only the time interval limits platform updates, which arrive
            // on the main looper.
            platformManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, platformListener, Looper.getMainLooper());
        }
    }

    /**
     * Initialized before the constructor body runs, so it exists when startUpdate may need the
     * fallback.
     */
    private final android.location.LocationListener platformListener = this::onLocationChanged;

    private android.location.LocationManager getPlatformManager() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            LOGGER.debug("onLocationResult, was null");
            return;
        }

        // Handled as a fix from the platform provider: stored, told to locationCallback, and
        // updates stop while the app is backgrounded.
        onLocationChanged(locationResult.getLastLocation());
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    synchronized void put(Location location) {
        if (location == null) {
            return;
        }

        // When full, the oldest entry goes first; a fix in a second already stored then overwrites
        // that key, so the store can drop to 9 entries.
        if (locationStore.size() >= LOCATION_STORE_CAPACITY) {
            int key = locationStore.keyAt(0);
            locationStore.delete(key);
        }

        // Every non-null fix becomes the latest, whatever its quality; the checks happen in
        // getLocation.
        lastLocation = location;

        // A zero fix time falls back to the device clock. The key is in seconds after the anchor.
        long ts = location.getTime() != 0 ? location.getTime() : System.currentTimeMillis();
        // Example: a fix time of anchor·1000 + 90500 ms gives key 90.
        int timeDiff = (int) (ts / 1000 - LOCATION_SPARSE_ARRAY_ANCHOR_TIME);
        locationStore.put(timeDiff, lastLocation);
    }

    @Override
    synchronized public void onLocationChanged(Location location) {
        LOGGER.debug("onLocationChanged, " + location.toString());

        put(location);

        // The callback runs while this object's monitor is held.
        if (locationCallback != null) {
            locationCallback.onUpdated(location);
        }

        if (ElementSDK.isAppBackgrounded()) {
            // Updates stay stopped until startUpdate is called again.
            stopUpdate();
        }
    }

    interface LocationCallback {
        void onUpdated(Location location);
    }
}
