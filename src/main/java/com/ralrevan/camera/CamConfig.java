/*
 * Holds camera settings and routes camera events back to the hosting activity. The fields marked
 * with Expose (the config id, the camera api choice and two Camera2 switches) are the ones flagged
 * for Gson; the rest hold runtime values. Most preference getters return fixed defaults, and most
 * setters and event hooks do nothing, so subclasses override only what they need. Picture events
 * reach the activity only when it implements the matching callback interface, which the
 * constructor checks once.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.ralrevan.common.base.GsonBase;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

abstract class CamConfig extends GsonBase {
    static final String FLASH_OFF = "flash_off";
    static final String FLASH_AUTO = "flash_auto";
    static final String FLASH_ON = "flash_on";
    static final String FLASH_TORCH = "flash_torch";
    static final String FLASH_RED_EYE = "flash_red_eye";
    /** flash modes for the app's front screen */
    static final String FLASH_FRONTSCREEN_AUTO = "flash_frontscreen_auto";
    static final String FLASH_FRONTSCREEN_ON = "flash_frontscreen_on";

    @Expose
    String configId = "default";
    @Expose
    String camApi = "2";
    /** use fake flash hack */
    @Expose
    boolean isApi2FakeFlash = false;

    @Expose
    boolean useAlternativeFocusCallbacks = false;

    /**
     * Exposure compensation as a percent of the camera's range; see getExposureCompensationValue.
     */
    int evPercent = 0;
    float focusDistance = 0f;
    String hardwareLevel = "n/a";

    double getAspectRatio() {
        return ASPECT_RATIO;
    }

    int getMaxPictureSide() {
        return MAX_PICTURE_SIDE;
    }

    int getMaxFrameSide() {
        return MAX_FRAME_SIDE;
    }

    // camera
    private final CamController.JpegPictureCallback pictureCallback;
    final Activity activity;

    String flash;

    String getFlashPref() {
        return flash;
    }
    void setFlashPref(String flash_) {
        flash = flash_;
    }

    String getFocusPref() {
        return "focus_mode_continuous_picture";
    }

    void setFocusPref(String focusMode) { }
    long getExposureTimePref() {
        return 0l;
    }
    void setExposureTimePref(long val) { }
    void clearExposureTimePref() { }
    void setWhiteBalancePref(String val) { }
    void clearWhiteBalancePref() { }
    String getWhiteBalancePref() {
        return null;
    }
    void setWhiteBalanceTemperaturePref(int val) { }
    int getWhiteBalanceTemperaturePref() {
        return 0;  }
    String getSceneModePref() {
        return "auto";
    }
    /** if true, preview may be locked to the orientation of the app while the rest of the app may be free to rotate */
    boolean enablePreviewOrientationListener() {
        return false; }

    String getPreviewRotationPref() {
        return "0";
    }
    String getLockOrientationPref() {
        return null;
    }
    String getRepeatPref() {
        return "1";
    }

    boolean getTouchCapturePref() {
        return false;
    }

    boolean getShutterSoundPref() {
        return false;
    }

    /** focus at activity starts */
    boolean getStartupFocusPref() {
        return true;
    }

    boolean getPausePreviewPref() {
        return true;
    }

    /**
     * Values beyond ±100 clamp to min or max. Inside that range, a negative percent scales the
     * magnitude of min and a positive one scales max, with integer division truncating toward
     * zero. For example, min -12 and evPercent -50 give 12 × -50 / 100 = -6, and max 12 and
     * evPercent 25 give 3.
     */
    final int getExposureCompensationValue(int min, int max) {
        if (evPercent < -100) {
            return min;
        } else if (evPercent > 100) {
            return max;
        }
        return (evPercent < 0) ? -min * evPercent / 100 : max * evPercent / 100;
    }

    boolean useBackFacingCamera() {
        return true;
    }

    final boolean useCamera2() {
        // Only the exact string "2" selects Camera2, and the default camApi is "2".
        return "2".equals(camApi);
    }

    final boolean isApi2_fakeFlash() {
        // The fake flash switch only counts when Camera2 is in use.
        return useCamera2() && isApi2FakeFlash;
    }

    CamConfig (Activity activity_) {
        super();
        activity = activity_;
        uiMatrix = new Matrix();
        // Null when the activity does not implement JpegPictureCallback; each picture hook below
        // checks for that.
        pictureCallback = (activity instanceof CamController.JpegPictureCallback)
                ? (CamController.JpegPictureCallback) activity : null;
    }

    void requestCameraPermission() { }
    void turnFrontScreenFlashOn() { }

    void requestStoragePermission() { }
    void touchEvent(MotionEvent event) { }
    void onCameraError() { }
    void onPhotoError() { }
    /**
     * Centres focus on each camera start unless a subclass overrides it.
     */
    void onCameraStart(CamPreview preview) {
        preview.setCenterFocus();
    }
    void onContinuousFocusMove(boolean start) { }
    void hasPausedPreview(boolean doesPause) { }
    void onFailedStartPreview() { }
    void onShutter() {
        if (pictureCallback != null) {
            pictureCallback.onShutter();
        }
    }
    void cameraClosed() { }
    void cameraInOperation(boolean isOn) { }
    /**
     * Returns whether the data was delivered, and false when no callback is attached.
     */
    boolean onPictureTaken(byte[] data) {
        if (pictureCallback == null) {
            return false;
        }
        pictureCallback.onPictureTaken(data);
        return true;
    }
    boolean onBurstPictureTaken(List<byte[]> frames) {
        // Burst frames and the completion event go only to activities implementing
        // FullPictureCallback; otherwise this returns false and the frames are not passed on.
        if(pictureCallback instanceof CamController.FullPictureCallback) {
            ((CamController.FullPictureCallback)pictureCallback).onBurstPictureTaken(frames);
            return true;
        }
        return false;
    }
    void onPictureCompleted() {
        if(pictureCallback instanceof CamController.FullPictureCallback) {
            ((CamController.FullPictureCallback)pictureCallback).onPictureCompleted();
        }
    }

    final Matrix uiMatrix;

    PrvFrmDebugger prvFrmDebugger;
    void enablePreviewFrameDebugger(String clientTitle, String userId, String taskId_) {
        // Each call replaces any earlier debugger.
        prvFrmDebugger = new PrvFrmDebugger(clientTitle, userId, taskId_);
    }
    static final class PrvFrmDebugger {
        final String appId, userId, taskId;
        /**
         * A TreeMap, so entries stay sorted by key.
         */
        final TreeMap<String, Object> map;
        PrvFrmDebugger(String clientTitle, String subjectId, String taskId_) {
            appId = clientTitle;
            userId = subjectId;
            taskId = taskId_;
            map = new TreeMap<>();
        }
    }

    /** the max frame size */
    static final int MAX_FRAME_SIDE = 640;
    /**
     * A 4:3 ratio, returned by getAspectRatio.
     */
    static final double ASPECT_RATIO = 1.3333333333333333;
    /** the max picture size */
    static final int MAX_PICTURE_SIDE = 3200;
    static Map<String, Object> CORE_MAP = null;
}
