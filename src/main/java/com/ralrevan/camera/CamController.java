/*
 * Opens one camera in the constructor and keeps it until release. Each setter reads the current
 * Camera.Parameters, changes one field and writes them all back, so settings made earlier stay in
 * place. Failures of opening, setting the texture, starting the preview and taking a picture are
 * rethrown as CamControllerException with the cause kept. At most one PreviewFrameWorker is
 * attached at a time. release stops the preview, detaches and frees the worker, and then frees the
 * camera.
 */
package com.ralrevan.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one camera through android.hardware.Camera (camera API 1): opens it, sets its
 * parameters, and hands each NV21 preview frame to the PreviewFrameWorker.
 */
class CamController {

    interface PreviewSizeCallback {
        void onPreviewSize(int previewWidth, int previewHeight);
    }

    interface JpegPictureCallback {
        void onShutter();

        void onPictureTaken(byte[] data);
    }

    interface FullPictureCallback extends JpegPictureCallback {
        void onBurstPictureTaken(List<byte[]> frames);

        void onPictureCompleted();
    }

    static class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A focus or metering area in driver coordinates, -1000 to 1000 on both axes.
     */
    static class Area {
        final Rect rect;
        final int weight;

        Area(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    static class CameraFeatures {
        List<Size> picture_sizes;
        List<Size> preview_sizes;
        int sensorOrientation;
    }

    final int cameraId;
    final Camera camera;
    /**
     * Filled once in the constructor; facing and sensor orientation are read from it later without
     * asking the driver again.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * The last orientation handed to the driver, 0 until setDisplayOrientation runs.
     */
    private int displayOrientation;
    private PreviewFrameWorker previewFrameWorker;

    CamController(int cameraId) throws CamControllerException {
        this.cameraId = cameraId;
        try {
            // Either call's RuntimeException, for example for a busy camera, becomes a checked
            // exception the caller has to handle.
            Camera.getCameraInfo(cameraId, cameraInfo);
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CamControllerException("Failed to open camera " + cameraId, e);
        }
    }

    /**
     * The first camera facing the wanted way, else the first camera.
     */
    static int findCameraId(boolean backFacing) {
        final int facing = backFacing ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused for every id, and the first match wins, so with two back
        // cameras id order decides.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        // 0 is returned even when no camera faces the wanted way.
        return 0;
    }

    CameraFeatures getCameraFeatures() {
        final Camera.Parameters parameters = camera.getParameters();
        final CameraFeatures features = new CameraFeatures();
        features.picture_sizes = toSizes(parameters.getSupportedPictureSizes());
        features.preview_sizes = toSizes(parameters.getSupportedPreviewSizes());
        features.sensorOrientation = cameraInfo.orientation;
        return features;
    }

    private static List<Size> toSizes(List<Camera.Size> cameraSizes) {
        final List<Size> sizes = new ArrayList<>();
        for (Camera.Size size : cameraSizes) {
            sizes.add(new Size(size.width, size.height));
        }
        return sizes;
    }

    /**
     * Applies the config's focus and flash modes where the camera supports them, its exposure
     * compensation and its shutter sound.
     */
    void configure(CamConfig camConfig) {
        final Camera.Parameters parameters = camera.getParameters();
        // For flash, "flash_auto" becomes "auto"; a mode the driver does not list, or a null one,
        // leaves the driver's current mode as it is.
        final String focusMode = toMode(camConfig.getFocusPref(), "focus_mode_");
        if (contains(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        final String flashMode = toMode(camConfig.getFlashPref(), "flash_");
        if (contains(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        // The config picks a value inside the driver's own minimum and maximum, which it is given
        // here.
        parameters.setExposureCompensation(camConfig.getExposureCompensationValue(
                parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation()));
        // One write applies focus, flash and exposure together; the shutter sound is switched
        // through the camera itself, not the parameters.
        camera.setParameters(parameters);
        camera.enableShutterSound(camConfig.getShutterSoundPref());
    }

    /**
     * "focus_mode_continuous_picture" becomes the driver's "continuous-picture".
     */
    private static String toMode(String pref, String prefix) {
        // "flash_red_eye" becomes "red-eye". A pref without the prefix, for example a flash value
        // passed with the focus prefix, gives null.
        return (pref == null || !pref.startsWith(prefix)) ? null : pref.substring(prefix.length()).replace('_', '-');
    }

    private static boolean contains(List<String> supported, String mode) {
        // The driver returns a null list for a feature it lacks, which counts as unsupported here.
        return supported != null && mode != null && supported.contains(mode);
    }

    boolean isFrontFacing() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Takes the display rotation in degrees. The front camera is mirrored, so its sensor angle
     * is added and the sum turned back.
     */
    void setDisplayOrientation(int degrees) {
        // Back camera with sensor 90 and display 90: (90 - 90 + 360) % 360 = 0. Front camera with
        // sensor 270 and display 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. The outer
        // % 360 turns a result of 360 into 0.
        final int result = isFrontFacing()
                ? (360 - (cameraInfo.orientation + degrees) % 360) % 360
                : (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        // Kept so getDisplayOrientation returns the value the driver got, not the display
        // rotation.
        displayOrientation = result;
    }

    void setPreviewSize(int width, int height) {
        // Width and height should be a pair from getCameraFeatures().preview_sizes.
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
    }

    void setPictureSize(int width, int height) {
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureSize(width, height);
        camera.setParameters(parameters);
    }

    /**
     * Sets the rotation recorded for the JPEG, so it has to run before takePicture.
     */
    void setRotation(int rotation) {
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    void setFocusAndMeteringArea(List<Area> areas) {
        final Camera.Parameters parameters = camera.getParameters();
        // The same list becomes both the focus and the metering areas; an empty list is passed
        // through as it is.
        final List<Camera.Area> cameraAreas = new ArrayList<>();
        for (Area area : areas) {
            cameraAreas.add(new Camera.Area(area.rect, area.weight));
        }
        // Each kind of area is only set when the driver accepts at least one of it.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(cameraAreas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(cameraAreas);
        }
        camera.setParameters(parameters);
    }

    void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    void setPreviewTexture(SurfaceTexture texture) throws CamControllerException {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException | RuntimeException e) {
            throw new CamControllerException("Failed to set preview texture", e);
        }
    }

    /**
     * Every preview frame from now on goes to the worker, which replaces the previous one.
     */
    void addPreviewFrameWorker(final PreviewFrameWorker worker) {
        // The old worker is stopped and released before the new one takes its place.
        removePreviewFrameWorker();
        previewFrameWorker = worker;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The driver calls this on the looper of the thread that opened the camera, or on
                // the main looper if that thread has none, so the worker must not block it.
                worker.onPreviewFrameAvailable(data);
            }
        });
    }

    private void removePreviewFrameWorker() {
        // The callback is cleared before the worker stops, so no late frame reaches a stopped
        // worker.
        camera.setPreviewCallback(null);
        if (previewFrameWorker != null) {
            previewFrameWorker.stop();
            previewFrameWorker.release();
            previewFrameWorker = null;
        }
    }

    void startPreview() throws CamControllerException {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            throw new CamControllerException("Failed to start preview", e);
        }
    }

    /**
     * The camera stops its preview once the picture is taken.
     */
    void takePicture(final JpegPictureCallback callback) throws CamControllerException {
        try {
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    callback.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    callback.onPictureTaken(data);
                }
            });
        } catch (RuntimeException e) {
            throw new CamControllerException("Failed to take picture", e);
        }
    }

    void release() {
        // The preview stops first, then the worker goes, and only then is the camera released.
        camera.stopPreview();
        removePreviewFrameWorker();
        camera.release();
    }
}
