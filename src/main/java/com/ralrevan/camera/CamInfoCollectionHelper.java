/*
 * Stores a JSON snapshot of device, app and camera details in preferences, and records which OS
 * release it was last uploaded under. saveCamInfoToLocal writes only when nothing is stored yet,
 * so the first snapshot is kept. setCamInfoUploaded stores the current Build.VERSION.RELEASE.
 * shouldUploadCamInfo reports true while a snapshot exists and the stored release differs from the
 * current one, so an OS update makes the same snapshot due again.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.os.Build;

import com.ralrevan.common.PrefsManager;
import com.ralrevan.common.base.GsonBase;

import java.util.Map;
import java.util.TreeMap;

class CamInfoCollectionHelper {
    private static final String PREF_CAMERA_FEATURES = "com.ralrevan.PREF_CAMERA_FEATURES";
    private static final String PREF_CAMERA_FEATURES_UPDATED = "com.ralrevan.PREF_CAMERA_FEATURES_UPDATED";

    /**
     * TreeMaps iterate in key order, so each section serializes with sorted keys.
     */
    static class CamInfo extends GsonBase {
        Map<String, Object> deviceInfo = new TreeMap<>();
        Map<String, Object> cameraInfo = new TreeMap<>();
        Map<String, Object> appInfo = new TreeMap<>();
    }

    static CamInfo getCamInfo(Context context) {
        return PrefsManager.getInstance(context).getJson(PREF_CAMERA_FEATURES, CamInfo.class);
    }

    static boolean isCamInfoSaved(Context context) {
        return PrefsManager.getInstance(context).contains(PREF_CAMERA_FEATURES);
    }

    static boolean isCamInfoUploaded(Context context) {
        // The default "" means nothing was ever recorded, and it never equals a real release
        // string.
        String ver = PrefsManager.getInstance(context).getStringValue(PREF_CAMERA_FEATURES_UPDATED, "");
        String currentOsVersion = Build.VERSION.RELEASE;
        return currentOsVersion.equals(ver);
    }

    static void saveCamInfoToLocal(
            CamPreview camPreview,
            CamController.CameraFeatures cameraFeatures,
            Map extra) {
        Context context = camPreview.getContext();
        if (isCamInfoSaved(context)) {
            MasterWorker.LOGGER.debug("CameraFeature already saved before, not going to save it anymore");
            return;
        }
        MasterWorker.LOGGER.debug("saveDeviceInfo...");
        CamInfo camInfo = new CamInfo();

        camInfo.deviceInfo.put("deviceId", CameraInternal.DEVICE_ID);
        camInfo.deviceInfo.put("osVersion", CameraInternal.ANDROID_OS_VERSION);
        camInfo.deviceInfo.put("manufacturer", CameraInternal.MANUFACTURER);
        camInfo.deviceInfo.put("deviceModel", CameraInternal.DEVICE_MODEL);

        camInfo.appInfo.put("appId", context.getPackageName());
        camInfo.appInfo.put("appVersion", CameraInternal.APP_VERSION);
        camInfo.appInfo.put("evPercent", camPreview.getCamConfig().evPercent);
        camInfo.appInfo.put("extra", extra);

        // saveCamInfoToLocal needs an open controller here, and CamPreview must supply its config.
        camInfo.cameraInfo.put("camId", camPreview.camController.cameraId);
        camInfo.cameraInfo.put("camApi", camPreview.isCameraApi2 ? "2" : "1");
        camInfo.cameraInfo.put("facing", camPreview.camController.isFrontFacing() ? "front" : "back");

        camInfo.cameraInfo.put("configCamApi", camPreview.getCamConfig().camApi);
        camInfo.cameraInfo.put("hardwareLevel", camPreview.getCamConfig().hardwareLevel);
        camInfo.cameraInfo.put("cameraFeatures", cameraFeatures);

        PrefsManager.getInstance(context).putValue(PREF_CAMERA_FEATURES, camInfo.toJson());
    }

    static void setCamInfoUploaded(Context context) {
        String currentOsVersion = Build.VERSION.RELEASE;
        PrefsManager.getInstance(context).putValue(PREF_CAMERA_FEATURES_UPDATED, currentOsVersion);
    }

    static boolean shouldUploadCamInfo(Context context) {
//        don't collect it during tests
//        don't collect it if s3Type = minio
        if (CameraInternal.isTest() || "minio".equals(CameraInternal.MAIN_EAK.getString("s3Type")))
            return false;
        boolean dataSaved = isCamInfoSaved(context);
        boolean dataSynced = isCamInfoUploaded(context);
        MasterWorker.LOGGER.debug("shouldUploadCamInfo?... Data saved: {}. Synced: {}", dataSaved, dataSynced);
        return !dataSynced && dataSaved;
    }
}
