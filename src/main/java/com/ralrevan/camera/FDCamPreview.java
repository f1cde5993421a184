/*
 * Camera preview that runs face detection on a share of its frames and reports changes to a
 * callback. onCameraFrame and enableFaceDetection share the object's lock, so turning detection on
 * or off never lands in the middle of a frame.
 */
package com.ralrevan.camera;

import android.view.ViewGroup;

import com.whitecryption.jcp.generated.fcam;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.core.Mat;

class FDCamPreview extends CamPreview {

    private static final int FACE_DETECTOR_FREQ = 0;

    private int frameCounter;

    private boolean isEnabled;
    private boolean isFaceDetected;

    private int faceDetectorFrequency = 2;

    private Range detectRange;
    private final FDController.FaceDetectorCallback faceDetectorCallback;

    private final Queue<Mat> frameQueue;

    private static final int FRAME_SKIPPER = 0;

    private int frameRetainerSize;

    FDCamPreview(final CamConfig camConfig, final ViewGroup container,
                 final FDController.FaceDetectorCallback faceDetectorCallback) {
        super(camConfig, container);

        this.faceDetectorCallback = faceDetectorCallback;

        frameQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public synchronized void onCameraFrame(final PreviewFrame previewFrame) {
        // The single-frame callback is served whether detection runs or not.
        super.onCameraFrame(previewFrame);
        if (null == camController) {
            return;
        }
        // With faceDetectorFrequency at 2, frames 2, 4 and 6 after enabling are checked; at 1,
        // every frame is. A frequency of 0 would throw on the modulo.
        frameCounter++;
        if (!isEnabled || 0 != frameCounter % faceDetectorFrequency) {
            return;
        }
        final Mat frame = getPortraitFrame(previewFrame);
        final boolean detected = FDController.detect(frame);
        if (detected) {
            if (!isFaceDetected) {
                isFaceDetected = true;
                // The callback fires only on the change from no face to a face, and faceDetected
                // runs before the frame is handed on.
                faceDetectorCallback.faceDetected();
            }
            // The detected frame goes to the callback, which takes it over; a frame with no face
            // is released here.
            faceDetectorCallback.faceDetectorFrame(frame);
        } else {
            frame.release();
            if (isFaceDetected) {
                isFaceDetected = false;
                faceDetectorCallback.faceMovedAway();
            }
        }
    }

    synchronized void enableFaceDetection(final boolean enabled) {
        isEnabled = enabled;
        // The count starts again, but isFaceDetected is kept. If the face left while detection was
        // off, faceMovedAway follows the first checked frame.
        frameCounter = 0;
    }

    native void setAuthDetectParams(final int delay_selfie_det, final FaceMode faceMode);

    void setFaceDetectorFrequency(final int frequency) {
        faceDetectorFrequency = frequency;
    }


    native void setFaceDetected(final boolean isFaceDetected);

    native Queue<Mat> getRetainFrames();

    static void __scpClassInit() {
    }

    static {
        fcam.initialize();
        __scpClassInit();
    }

}
