/*
 * Base of the face camera activities. createCamPreview builds the face controller and an
 * FDCamPreview that reports back here. When a face first appears, the detector checks every frame.
 * The frame that carries the face switches detection off and goes to the controller. A face
 * leaving drops the detector to every second frame and tells the controller.
 */
package com.ralrevan.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ralrevan.face_cam.R;

import org.opencv.core.Mat;

abstract class FDActivity extends BaseCameraActivity implements FDController.FaceDetectorCallback, FDController.RecognitionCallback {

    FDController fdController;
    FDCamPreview fdCamPreview;
    IFaceUiDelegate uiDelegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The delegate is set before super.onCreate, and its initUi runs after it. Subclasses
        // choose the delegate by overriding initUiDelegate.
        initUiDelegate();

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        uiDelegate.initUi();

    }

    void initUiDelegate() {

        uiDelegate = new PlainUiDefault(this);

    }


    abstract FDController createFaceController();

    @Override
    void enableCameraView() {
        super.enableCameraView();
        fdCamPreview.enableFaceDetection(true);
    }

    @Override
    void disableCameraView() {
        fdCamPreview.enableFaceDetection(false);
        super.disableCameraView();
    }

    @Override
    public void setSingleFrameCallback(PreviewFrame.SingleFrameCallback singleFrameCallback) {
        fdCamPreview.setSingleFrameCallback(singleFrameCallback);
    }

    @Override
    public final void faceDetectorFrame(final Mat camFrame) {

        // No further frame reaches the controller until something switches detection back on.
        this.fdCamPreview.enableFaceDetection(false);
        fdController.onFirstFaceFrame(camFrame);
    }

    @Override
    CamPreview createCamPreview() {

        // Each is built only once. The controller comes first, so it exists before the preview can
        // call back.
        if (null == fdController) {
            fdController = createFaceController();
        }

        if (null == fdCamPreview) {

            fdCamPreview = new FDCamPreview(new FaceCamConfig(this),
                    (ViewGroup) findViewById(R.id.previewContainer), this);
        }

        return fdCamPreview;
    }

    @Override
    public void faceDetected() {

        fdCamPreview.setFaceDetectorFrequency(1);

        onFaceDetected();
    }

    @Override
    public void faceMovedAway() {

        fdCamPreview.setFaceDetectorFrequency(2);

        fdController.onFaceMovedAway();

        onFaceMovedAway();

    }

    protected void onFaceDetected() {
    }

    protected void onFaceMovedAway() {
    }

}
