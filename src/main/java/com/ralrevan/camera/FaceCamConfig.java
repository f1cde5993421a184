/*
 * Front-camera config for face capture, with flash off, continuous autofocus and focus at
 * start-up. It picks the camera API for each device.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.os.Build;

class FaceCamConfig extends CamConfig {

    FaceCamConfig(final Activity activity) {
        super(activity);

        // Camera API 1 is used before Lollipop and on one listed model, and API 2 on robo devices.
        // Otherwise API 2 is used only when the front camera is allowed it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.MODEL.equals("ASUS_X00KD")) {
            camApi = "1";

        } else {

            if (BaseActivity.isRoboDevice()) {
                camApi = "2";

            } else {

                final CamDeviceManager2 camDeviceManager2 = new CamDeviceManager2(activity.getBaseContext());
                final int cameraId = camDeviceManager2.getFrontFacingCameraId();
                boolean isAllowed = camDeviceManager2.allowCamera2Support(cameraId);
                camApi = (isAllowed ? "2" : "1");
                // hardwareLevel is set only on this branch.
                hardwareLevel = camDeviceManager2.getHardwareLevel(cameraId);
            }
        }

        // evPercent follows the API picked above.
        evPercent = ("1".equals(camApi) ? 27 : 20);
    }

    @Override
    String getFlashPref() {
        return "flash_off";
    }

    @Override
    String getFocusPref() {
        return "focus_mode_continuous_picture";
    }

    @Override
    int getMaxFrameSide() {
        return super.getMaxFrameSide();
    }

    @Override
    boolean getStartupFocusPref() {
        return true;
    }

    @Override
    boolean useBackFacingCamera() {
        return false;
    }
}
