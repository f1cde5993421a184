/*
 * Keeps one process-wide instance that starts camera setup and location updates, and follows the
 * lifecycle of every activity of the application it is registered with. Two counts are kept under
 * one lock: the set of started but not yet stopped activities, and the number of resumes minus
 * pauses. These decide when background work is cancelled or dispatched and what isAppBackgrounded
 * reports. The static getters go through the instance, so initialize must run before them.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.util.HashSet;
import java.util.Set;

class ElementSDK implements Application.ActivityLifecycleCallbacks {

    private static ElementSDK elementSDK;

    /**
     * Only the first call builds the instance. Lifecycle callbacks are registered only when the
     * context passed in is the Application itself.
     */
    static synchronized void initialize(final Context context) {
        if (null == elementSDK) {
            elementSDK = new ElementSDK(context);
        }

        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(elementSDK);
        }
    }

    /**
     * location
     */
    private final LocationManager locationManager;

    private ElementSDK(final Context context) {

        CameraInternal.init(context);

        locationManager = new LocationManager(context);
        locationManager.startUpdate();
    }

    public static Location getLocation() {

        // Throws a NullPointerException if initialize has never run, since elementSDK is still
        // null.
        return elementSDK.locationManager.getLocation();
    }

    static Location getLocation(final long timeout) {

        return elementSDK.locationManager.getLocation(timeout);
    }

    // lifecycle monitor
    private int foregroundActivityCount;
    private final Object activitiesLock = new Object();
    private final Set<Activity> startedActivities = new HashSet<>();

    /**
     * Checks if no activity is in the foreground.
     */
    static boolean isAppBackgrounded() {

        // Goes by resumes minus pauses. For example, resuming A makes the count 1. Pausing A
        // before B resumes drops it to 0 for a moment, and B's onActivityResumed brings it back to
        // 1.
        return 0 == elementSDK.foregroundActivityCount;
    }

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle bundle) {
        synchronized (activitiesLock) {
            LOGGER.info("on_create", activity.getClass().getName());
            // The set is still empty when the first activity is created, because it only fills in
            // onActivityStarted.
            if (0 == startedActivities.size()) {
                LOGGER.info("app started");
            }
        }
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        synchronized (activitiesLock) {
            LOGGER.info("on_started", activity.getClass().getName());
            startedActivities.add(activity);
            LOGGER.debug("onActivityStarted, size: {}", startedActivities.size());

            // A camera activity coming on screen cancels the background work.
            if (activity instanceof BaseCameraActivity) {
                MasterWorker.cancel();
            }

        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        synchronized (activitiesLock) {
            LOGGER.info("on_resumed", activity.getClass().getName());
            foregroundActivityCount++;
            LOGGER.debug("onActivityResumed, count: {}", foregroundActivityCount);

            // Each resume starts location updates again.
            locationManager.startUpdate();
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        synchronized (activitiesLock) {
            LOGGER.info("on_paused", activity.getClass().getName());
            foregroundActivityCount--;
            LOGGER.debug("onActivityPaused, count: {}", foregroundActivityCount);
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        synchronized (activitiesLock) {
            LOGGER.info("on_stopped", activity.getClass().getName());
            startedActivities.remove(activity);
            LOGGER.debug("onActivityStopped, size: {}", startedActivities.size());

            // Work is dispatched when a camera activity stops, or when the last started activity
            // stops, as when the app goes to the background.
            if (activity instanceof BaseCameraActivity || startedActivities.isEmpty()) {
                MasterWorker.dispatch();
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        synchronized (activitiesLock) {
            LOGGER.info("on_destroyed", activity.getClass().getName());

            // Logs the exit only when no activity is still started.
            if (0 == startedActivities.size()) {
                LOGGER.info("app exited");
            }
        }
    }

    static final Logger LOGGER = LogUtils.getLogger();
}
