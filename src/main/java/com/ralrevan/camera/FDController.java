/*
 * Base of the face controllers. It offers static detection checks for a frame, and hooks that pass
 * a face's arrival and departure to the UI delegate on the main thread. controllerReport starts
 * with the subclass's simple name and is copied into the enroll report when the user is saved.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralrevan.facesdk.FaceRecResult;

import java.util.Map;
import java.util.TreeMap;

import org.opencv.core.Mat;

abstract class FDController {

    final RecognitionCallback recognitionCallback;
    final IFaceUiDelegate uiDelegate;

    final Map<String, Object> controllerReport = new TreeMap<>();

    FDController(final RecognitionCallback recognitionCallback, final IFaceUiDelegate uiDelegate) {
        this.recognitionCallback = recognitionCallback;
        this.uiDelegate = uiDelegate;

        controllerReport.put("controller", this.getClass().getSimpleName());
    }

    static boolean isDetected(final FaceRecResult detectionResults) {
        boolean isDetected = false;

        // A null result counts as no face.
        if (null != detectionResults && detectionResults.isFaceDetected()) {
            isDetected = true;
        }

        return isDetected;
    }

    /**
     * Detected within the range: the face box lies inside the range's detection bound, centred on
     * the frame (Range.detectionParams).
     */
    static boolean detect(final Mat previewFrame, final Range detectionRange) {
        final FaceRecResult detectionResults = FaceInternal.getFaceRecognition().execDetection(previewFrame, detectionRange);

        return isDetected(detectionResults) && isInBound(detectionResults.getFaceRectangle(), previewFrame, detectionRange);
    }

    static boolean isInBound(final int[] ltrb, final Mat frame, final Range range) {
        // Worked example: on a frame 480 wide and 640 tall, with params giving halfW 120 and halfH
        // 160, the box (left, top, right, bottom) needs left ≥ 120, right ≤ 360, top ≥ 160 and
        // bottom ≤ 480.
        final float halfW = frame.cols() * range.detectionParams[0] / 2, halfH = frame.rows() * range.detectionParams[1] / 2;
        return ltrb[0] >= frame.cols() / 2f - halfW && ltrb[2] <= frame.cols() / 2f + halfW
                && ltrb[1] >= frame.rows() / 2f - halfH && ltrb[3] <= frame.rows() / 2f + halfH;
    }

    /**
     * FDCamPreview uses this for each checked frame; there is no bound test.
     */
    static boolean detect(final Mat previewFrame) {
        final FaceRecResult detectionResults = FaceInternal.getFaceRecognition().execDetection(previewFrame);

        return isDetected(detectionResults);
    }


    void onFaceMovedAway() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uiDelegate.doOnFaceMovedAway();
            }
        });
    }

    final void onFirstFaceFrame(final Mat previewFrame) {
        // The subclass handles the frame on the calling thread first; only the UI update is posted
        // to the main thread.
        onFaceDetected(previewFrame);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uiDelegate.doOnFaceDetected();
            }
        });
    }

    abstract void onFaceDetected(final Mat fdFrame);

    void hideUI(final boolean isTimeOut) {
        // The UI is destroyed only on a timeout.
        if (isTimeOut) {
            uiDelegate.destroyUi();
        }
    }


    interface FaceDetectorCallback {
        void faceDetectorFrame(final Mat previewFrame);

        void faceDetected();

        void faceMovedAway();
    }

    interface RecognitionCallback {
        void setSingleFrameCallback(final PreviewFrame.SingleFrameCallback singleFrameCallback);

        /**
         * FaceAuthController reaches the activity through this to switch detection back on.
         */
        Activity getActivity();
    }
}
