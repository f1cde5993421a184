/*
 * Answers two questions with the camera2 CameraManager: which camera faces the front, and how much
 * camera2 hardware support a camera has. Access errors are logged and turned into -1, null, false
 * or "n/a" instead of being thrown. getLevel does the lookup shared by allowCamera2Support and
 * getHardwareLevel.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Reads the camera2 characteristics that decide which camera API drives a camera.
 */
class CamDeviceManager2 {

    private final CameraManager cameraManager;

    CamDeviceManager2(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns -1 when no camera faces the front.
     */
    int getFrontFacingCameraId() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // LENS_FACING may be missing, so null is checked before the comparison.
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    // camera2 ids are strings; the id is parsed so it matches the int ids that the
                    // other methods take.
                    return Integer.parseInt(id);
                }
            }
        } catch (CameraAccessException e) {
            CamPreview.LOGGER.error("Failed to list cameras", e);
        }
        return -1;
    }

    /**
     * A LEGACY camera only runs camera2 on top of the old API, so it keeps camera API 1.
     */
    boolean allowCamera2Support(int cameraId) {
        Integer level = getLevel(cameraId);
        // A null level, from a negative id or a failed read, also keeps camera API 1.
        return level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    String getHardwareLevel(int cameraId) {
        Integer level = getLevel(cameraId);
        if (level == null) {
            return "n/a";
        }
        switch (level) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return "legacy";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return "limited";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                return "full";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                return "level_3";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                return "external";
            default:
                // A level this switch does not know is returned as its number, for example "7".
                return String.valueOf(level);
        }
    }

    private Integer getLevel(int cameraId) {
        // The -1 from getFrontFacingCameraId ends here without a driver call.
        if (cameraId < 0) {
            return null;
        }
        try {
            return cameraManager.getCameraCharacteristics(String.valueOf(cameraId))
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        } catch (CameraAccessException | IllegalArgumentException e) {
            CamPreview.LOGGER.error("Failed to read camera {}", cameraId, e);
            return null;
        }
    }
}
