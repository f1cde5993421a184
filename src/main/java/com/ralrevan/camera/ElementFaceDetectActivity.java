package com.ralrevan.camera;

import android.os.Bundle;

import com.ralrevan.common.image.MatUtils;

import org.opencv.core.Mat;

/**
 * Face detection activity which reports a captured image once a face is detected.
 */
public abstract class ElementFaceDetectActivity extends FDActivity implements Capture.CaptureCallback {

    public final static String CAPTURE_RESULT_OK = "pa" + "ssed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceInternal.init(getBaseContext(), null);
    }

    /**
     * Override to receive the captures
     *
     * @param captures array of captured images
     * @param status   capture result status
     */
    public abstract void onImageCaptured(Capture[] captures, String status);

    @Override
    public final void imageCaptured(Capture[] captures, String status) {
        // Forwards captures and status unchanged to the subclass.
        onImageCaptured(captures, status);
    }

    @Override
    FDController createFaceController() {
        return new FaceCaptureController(this, uiDelegate);
    }

    /**
     * Reports a capture once a face was detected on consecutive frames
     */
    static class FaceCaptureController extends FDController {

        /**
         * Two detections in a row are needed before the first capture. The counter resets only
         * when the face moves away, so detections 2, 3 and so on each report another capture.
         */
        private static final int CONSECUTIVE_DETECT = 2;

        private int consecutiveCounter = 0;

        FaceCaptureController(Capture.CaptureCallback callback, IFaceUiDelegate delegate) {
            super(callback, delegate);

        }

        @Override
        void onFaceDetected(Mat mat) {
            consecutiveCounter++;
            if (consecutiveCounter >= CONSECUTIVE_DETECT) {
                Capture[] captures = new Capture[1];
                Capture cap = new Capture();
                // Each report holds one capture: an empty tag and the frame encoded as JPEG.
                cap.tag = "";
                cap.data = MatUtils.getJpgData(mat);
                captures[0] = cap;
                ((Capture.CaptureCallback) recognitionCallback).imageCaptured(captures, CAPTURE_RESULT_OK);
            }
            // FDActivity paused detection for this frame; the next detection counts on.
            mat.release();
            ((FDActivity) recognitionCallback.getActivity()).fdCamPreview.enableFaceDetection(true);
        }

        @Override
        void onFaceMovedAway() {
            super.onFaceMovedAway();
            // Restarting from zero means the next capture again needs two consecutive detections.
            consecutiveCounter = 0;

        }

    }

}
