/*
 * Records one recognition session that is reported to the dashboard. Its time, time zone, app
 * version and location are fixed when it is made. convert and toDashboardJson turn sessions into
 * the JSON posted in bulk, and dashboardTimestamp, once set, marks a session as delivered.
 */
package com.ralrevan.camera;

import com.google.gson.Gson;
import com.ralrevan.common.base.GsonBase;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class Session extends GsonBase {
    /**
     * Wall-clock milliseconds when the session was made.
     */
    final long timestamp = System.currentTimeMillis();
    private final String timeZone = TimeZone.getDefault().getID();
    /**
     * Stays 0 until the dashboard accepts the session; isSafeToDelete tests it.
     */
    long dashboardTimestamp;
    private final String appVersion = CameraInternal.APP_VERSION;
    String status;
    final String taskId;
    final String type, modality;
    String verified = "V";
    File localFilePathOverride;
    double latitude, longitude;
    String userId;

    String device;

    static String toDashboardJson(final List<Session> sessionList) {
        final List<Map<String, Object>> sessions = new ArrayList<>();
        for (Session session : sessionList) {
            sessions.add(session.convert());
        }
        return new Gson().toJson(sessions);
    }

    native void updateWith(final String photoKey);

    final List<String> photoKeyExtras = new ArrayList<>();

    final Map<String, Object> dataMap = new HashMap<>();
    final Map<String, Object> dashboardExtras = new HashMap<>();

    final Map<String, Object> dashboardAppendables = new HashMap<>();
    final Map<String, Object> reportExtras = new TreeMap<>();

    Session(final String modality, final String userId, final String taskId, final SessionType type) {
        this.type = type.name();
        this.modality = modality;
        this.userId = userId;
        this.taskId = taskId;
        // The location is read at construction; SessionDataStore later fills in sessions stored
        // with 0,0.
        this.latitude = ElementSDK.getLocation().getLatitude();
        this.longitude = ElementSDK.getLocation().getLongitude();
    }

    native void setUserId(String userId);

    /**
     * True once the dashboard has the session.
     */
    boolean isSafeToDelete() {
        // Any positive time counts as delivered.
        return dashboardTimestamp > 0;
    }

    /**
     * The dashboard's view of the session: its fields, photo keys and data, with the dashboard
     * extras and appendables on top.
     */
    private Map<String, Object> convert() {
        final Map<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("timeZone", timeZone);
        map.put("appVersion", appVersion);
        map.put("status", status);
        map.put("taskId", taskId);
        map.put("type", type);
        map.put("modality", modality);
        map.put("verified", verified);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("userId", userId);
        map.put("device", device);
        // localFilePathOverride and reportExtras are not part of this view.
        map.put("photoKeys", photoKeyExtras);
        map.put("data", dataMap);
        // These go in last, so an extra or appendable with the same key as a fixed field replaces
        // it, and appendables replace extras.
        map.putAll(dashboardExtras);
        map.putAll(dashboardAppendables);
        return map;
    }

    static void __scpClassInit() {}

    static {
        scp.initialize();
        __scpClassInit();
    }
}
