package com.ralrevan.camera;

import android.view.ViewGroup;

import com.whitecryption.jcp.generated.fcam;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.core.Mat;

/**
 * Camera preview that can run face detection on incoming frames.
 */
class FDCamPreview extends CamPreview {

    private static final int FACE_DETECTOR_FREQ = 0;

    private int frameCounter;

    private boolean isEnabled;
    private boolean isFaceDetected;

    /**
     * Starts at 2. FDActivity sets 1 while a face is present and 2 after it leaves.
     */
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

        // A LinkedBlockingQueue is thread-safe, so frames can be queued and read from different
        // threads.
        frameQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized with enableFaceDetection so a frame is never handled while detection is being
     * toggled.
     */
    @Override
    public synchronized native void onCameraFrame(final PreviewFrame previewFrame);

    synchronized native void enableFaceDetection(final boolean enabled);

    native void setAuthDetectParams(final int delay_selfie_det, final FaceMode faceMode);

    native void setFaceDetectorFrequency(final int frequency);


    native void setFaceDetected(final boolean isFaceDetected);

    native Queue<Mat> getRetainFrames();

    static native void __scpClassInit();

    static {
        // fcam.initialize() must run before __scpClassInit on class load.
        fcam.initialize();
        __scpClassInit();
    }

}
