package com.ralrevan.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import org.opencv.core.Mat;

/**
 * Camera preview of a capture screen. It puts a CamTextureView into the container, opens the
 * camera once the screen is resumed and the view has its surface, and closes it on pause. Preview
 * frames come back through onCameraFrame on the frame worker's thread.
 */
class CamPreview implements PreviewFrameWorker.FrameCallback {
    static final Logger LOGGER = LogUtils.getLogger();

    final CamConfig camConfig;
    final CamGeometryHelper camGeometryHelper;
    final CamTextureView camTextureView;
    private final OrientationEventListener orientationListener;

    /**
     * Null while the camera is closed.
     */
    CamController camController;
    /**
     * Only the camera API 1 controller exists; the configured camApi is recorded, not used.
     */
    boolean isCameraApi2 = false;
    boolean is_preview_started = false;
    private boolean isPaused = true;

    /**
     * Receives the next frame only, then is cleared.
     */
    private volatile PreviewFrame.SingleFrameCallback singleFrameCallback;

    CamPreview(final CamConfig camConfig, final ViewGroup container) {
        this.camConfig = camConfig;
        camGeometryHelper = new CamGeometryHelper(this);
        camTextureView = new CamTextureView(camConfig.activity, this);
        container.addView(camTextureView);
        orientationListener = new OrientationEventListener(camConfig.activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                camGeometryHelper.onOrientationChanged(orientation);
            }
        };
    }

    Context getContext() {
        return camConfig.activity;
    }

    CamConfig getCamConfig() {
        return camConfig;
    }

    TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return camGeometryHelper;
    }

    void getMeasureSpec(int[] measureSpecs, int widthSpec, int heightSpec) {
        camGeometryHelper.getMeasureSpec(measureSpecs, widthSpec, heightSpec);
    }

    void addPreviewSizeCallback(CamController.PreviewSizeCallback callback) {
        camGeometryHelper.previewSizeCallback = callback;
    }

    void setSingleFrameCallback(PreviewFrame.SingleFrameCallback callback) {
        singleFrameCallback = callback;
    }

    /**
     * Maps a rect in preview-frame pixels to view pixels.
     */
    void translatePreviewRect(Rect rect) {
        camGeometryHelper.translateRectInPreview(rect);
    }

    void onResume() {
        isPaused = false;
        orientationListener.enable();
        openCamera();
    }

    void onPause() {
        isPaused = true;
        orientationListener.disable();
        closeCamera();
    }

    void onSurfaceCreated() {
        openCamera();
    }

    void onSurfaceDestroyed() {
        closeCamera();
    }

    void onSurfaceChanged() {
        camGeometryHelper.setCameraDisplayOrientation();
    }

    /**
     * Needs both the resumed screen and the surface. The preview size goes to the
     * PreviewSizeCallback once it is chosen.
     */
    private void openCamera() {
        if (isPaused || !camGeometryHelper.hasSurface || camController != null) {
            return;
        }
        try {
            camController = new CamController(CamController.findCameraId(camConfig.useBackFacingCamera()));
        } catch (CamControllerException e) {
            LOGGER.error("Failed to open camera", e);
            camConfig.onCameraError();
            return;
        }
        camGeometryHelper.init(camController.getCameraFeatures());
        camController.configure(camConfig);
        camGeometryHelper.setCameraDisplayOrientation();
        camGeometryHelper.setPreviewAndPictureSizes();
        camTextureView.setPreviewDisplay(camController);
        startCameraPreview();
    }

    /**
     * Synchronized with onCameraFrame, so the frame buffers are not freed while a frame is used.
     */
    private synchronized void closeCamera() {
        if (camController == null) {
            return;
        }
        camController.release();
        camController = null;
        is_preview_started = false;
        camGeometryHelper.reset();
        camConfig.cameraClosed();
    }

    void startCameraPreview() {
        if (camController == null || is_preview_started) {
            return;
        }
        try {
            camController.startPreview();
        } catch (CamControllerException e) {
            LOGGER.error("Failed to start preview", e);
            camConfig.onFailedStartPreview();
            return;
        }
        is_preview_started = true;
        camConfig.onCameraStart(this);
    }

    void resumePreview() {
        startCameraPreview();
        camConfig.hasPausedPreview(false);
    }

    /**
     * The picture goes to the config. The preview stays paused after it when the config says so.
     */
    void takePicturePressed() {
        if (camController == null || !is_preview_started) {
            return;
        }
        camConfig.cameraInOperation(true);
        camController.setRotation(camGeometryHelper.getImageVideoRotation());
        try {
            camController.takePicture(new CamController.JpegPictureCallback() {
                @Override
                public void onShutter() {
                    camConfig.onShutter();
                }

                @Override
                public void onPictureTaken(byte[] data) {
                    is_preview_started = false;
                    camConfig.onPictureTaken(data);
                    camConfig.onPictureCompleted();
                    camConfig.cameraInOperation(false);
                    if (camConfig.getPausePreviewPref()) {
                        camConfig.hasPausedPreview(true);
                    } else {
                        startCameraPreview();
                    }
                }
            });
        } catch (CamControllerException e) {
            LOGGER.error("Failed to take picture", e);
            camConfig.onPhotoError();
            camConfig.cameraInOperation(false);
        }
    }

    void cancelAutoFocus() {
        if (camController != null) {
            camController.cancelAutoFocus();
        }
    }

    /**
     * Focuses and meters on the centre of the view.
     */
    void setCenterFocus() {
        if (camController != null) {
            camController.setFocusAndMeteringArea(
                    camGeometryHelper.getAreas(camTextureView.getWidth() / 2f, camTextureView.getHeight() / 2f));
        }
    }

    /**
     * The frame in BGR, turned upright. The caller owns it.
     */
    Mat getPortraitFrame(PreviewFrame previewFrame) {
        return PreviewFrame.getPortrait(previewFrame.colorBgr(), camController.isFrontFacing(),
                camGeometryHelper.cameraFeatures.sensorOrientation);
    }

    @Override
    public synchronized void onCameraFrame(final PreviewFrame previewFrame) {
        final PreviewFrame.SingleFrameCallback callback = singleFrameCallback;
        if (callback == null || camController == null) {
            return;
        }
        // Cleared first, so the callback may ask for another frame.
        singleFrameCallback = null;
        callback.onSingleFrame(getPortraitFrame(previewFrame));
    }
}
