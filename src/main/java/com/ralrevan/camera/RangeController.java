package com.ralrevan.camera;

import android.os.SystemClock;

import com.ralrevan.facesdk.FaceRecognition;
import com.ralrevan.facesdk.FaceRecResult;
import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

/**
 * Face auth controller that needs a range UI delegate. It takes a near face, then checks later
 * frames for a farther one (onCompleted), and verifies the near and far captures.
 */
class RangeController extends FaceAuthController {
    private static final int DEFAULT_FREQUENCY = 0;
    private static final long MIN_NEAR_FAR_INTERVAL_MS = 0;                // milliseconds
    private static final long MAX_NEAR_FAR_INTERVAL_MS = 0;                // milliseconds
    private int counter;
    private long firstFrameTime;

    private List<RangeDataHolder> featureExtList;

    int frequency = 5;
    /**
     * Static, so it is shared by every RangeController instance.
     */
    private static Range sFar;
    boolean farFaceDetected = false;

    RangeController(FDController.RecognitionCallback callback, IFaceUiDelegate uiDelegate) {
        // super() runs first, so the parent is already built with this delegate when the check
        // below throws.
        super(callback, uiDelegate, 256);
        if (!(uiDelegate instanceof IRangeUiDelegate)) {
            throw new RuntimeException("uiDelegate must implement IRangeUiDelegate");
        }

        featureExtList = new ArrayList<>();
    }

    static native long access$000(RangeController controller);

    static native long access$100();

    static native Range access$200();

    static native void access$300(RangeController controller);

    static native int access$408(RangeController controller);

    static native long access$500();

    /**
     * The detected face is the near capture; the frames after it are checked for the far one.
     */
    @Override
    void onFaceDetected(Mat rgba) {
        sFar = Range.FAR;
        counter = 0;
        farFaceDetected = false;
        featureExtList.clear();
        curDh = dhArray[0];
        ((RangeDataHolder) curDh).onSingleFrame(rgba);
    }

    /**
     * One frame more: the near capture is a face inside the near bound but not the far one; after it,
     * every frequency-th frame is checked for a face inside the far bound, no sooner than
     * MIN_NEAR_FAR_INTERVAL_MS (and, when set, no later than MAX_NEAR_FAR_INTERVAL_MS) after the
     * near one. Only the near and far frames are kept; without a far face before the holders run
     * out the face is not verified.
     */
    @Override
    void onCompleted(FaceAuthController.DataHolder requester, int count) {
        counter++;
        final long now = SystemClock.elapsedRealtime();
        if (requester.index == 0) {
            // one detection, its face box checked against both bounds
            final FaceRecResult face = FaceInternal.getFaceRecognition().execDetection(requester.mat, Range.NEAR);
            if (isDetected(face) && isInBound(face.getFaceRectangle(), requester.mat, Range.NEAR)
                    && !isInBound(face.getFaceRectangle(), requester.mat, sFar)) {
                firstFrameTime = now;
                askFrame(1);
            } else if (counter < dhArray.length) {
                // no face, or too far to be the near capture
                requester.mat.release();
                requester.mat = null;
                askFrame(0);
            } else {
                endWithoutFar();
            }
            return;
        }
        final long elapsed = now - firstFrameTime;
        if (counter % frequency == 0 && elapsed >= MIN_NEAR_FAR_INTERVAL_MS && detect(requester.mat, sFar)) {
            farFaceDetected = true;
            curDh = requester;
            trimAndProcess();
            return;
        }
        requester.mat.release();
        requester.mat = null;
        if (requester.index + 1 >= dhArray.length
                || (MAX_NEAR_FAR_INTERVAL_MS > 0 && elapsed > MAX_NEAR_FAR_INTERVAL_MS)) {
            endWithoutFar();
        } else {
            askFrame(requester.index + 1);
        }
    }

    private void askFrame(final int index) {
        curDh = dhArray[index];
        recognitionCallback.setSingleFrameCallback(curDh);
    }

    private void endWithoutFar() {
        recognitionCallback.getActivity().runOnUiThread(new RangeController$1(this));
        ((AuthCallback) recognitionCallback).faceNotVerified();
    }

    @Override
    void onCompleted(FaceController.DataHolder requester, int count) {
        onCompleted((FaceAuthController.DataHolder) requester, count);
    }

    @Override
    void runVerification() {
        fillFeatureExtList(featureExtList);
        verifyFeatures();
    }

    /**
     * Takes the list to fill as a parameter. It is not limited to the featureExtList field.
     * Each kept capture gets a FEATURE holder on the same frame; those with features join the list.
     */
    void fillFeatureExtList(List<RangeDataHolder> featureExtList) {
        featureExtList.clear();
        final FaceRecognition engine = FaceInternal.getFaceRecognition();
        for (FaceController.DataHolder dh : dhArray) {
            final RangeDataHolder featureDh = new RangeDataHolder(RunType.FEATURE, dh.index, this);
            featureDh.mat = dh.mat;
            featureDh.faceRecResult = engine.execFeatures(featureDh.mat);
            if (!handleFeatureError(featureDh)) {
                featureExtList.add(featureDh);
            }
        }
    }

    /**
     * Verified when both the near and the far capture match the enrolled user.
     */
    @Override
    void verifyFeatures() {
        boolean verified = featureExtList.size() == dhArray.length;
        for (RangeDataHolder dh : featureExtList) {
            verified &= verify(dh);
        }
        if (verified) {
            ((AuthCallback) recognitionCallback).faceVerified();
        } else {
            ((AuthCallback) recognitionCallback).faceNotVerified();
        }
    }

    /**
     * Keeps the near and far captures only, runs the passive checks on each at its own range, then
     * the verification.
     */
    private void trimAndProcess() {
        final FaceAuthController.DataHolder[] captures = {(FaceAuthController.DataHolder) dhArray[0],
                (FaceAuthController.DataHolder) curDh};
        dhArray = captures;
        recognitionCallback.getActivity().runOnUiThread(new RangeController$1(this));
        final FaceRecognition engine = FaceInternal.getFaceRecognition();
        for (int i = 0; i < captures.length; i++) {
            captures[i].faceRecResult = engine.execFASPassive(captures[i].mat, captures[i].inputParams,
                    i == 0 ? Range.NEAR : sFar);
        }
        if (handleFASPassiveErrors(captures)) {
            final Error error = captures[0].error != Error.NO_ERROR ? captures[0].error : captures[1].error;
            if (error == Error.NO_FACE) {
                ((AuthCallback) recognitionCallback).noFace();
            } else {
                ((AuthCallback) recognitionCallback).fakeFace();
            }
            return;
        }
        runVerification();
    }

    @Override
    FaceAuthController.DataHolder[] createAuthDataHolders(int count) {
        final RangeDataHolder[] holders = new RangeDataHolder[count];
        for (int index = 0; index < count; index++) {
            holders[index] = new RangeDataHolder(RunType.PASSIVE, index, this);
        }
        return holders;
    }

    @Override
    FaceController.DataHolder[] createDataHolders(int count) {
        return createAuthDataHolders(count);
    }

    /**
     * @return true when one of the holders failed its passive checks
     */
    static boolean handleFASPassiveErrors(final FaceAuthController.DataHolder[] dhArray) {
        for (FaceAuthController.DataHolder dh : dhArray) {
            if (handleFASPassiveError((RangeDataHolder) dh)) {
                return true;
            }
        }
        return false;
    }

    static boolean handleFASPassiveError(RangeDataHolder dh) {
        return DHErrorHandler.handleFASPassiveError(dh);
    }

    static boolean handleFeatureError(RangeDataHolder dh) {
        return DHErrorHandler.handleFeatureError(dh);
    }

    static void __scpClassInit() {
    }

    static {
        scp.initialize();
        __scpClassInit();
    }

    static class RangeDataHolder extends FaceAuthController.DataHolder {
        RangeDataHolder(FaceController.RunType runType, int index, RangeController ctrl) {
            super(runType, index, ctrl);
        }

        @Override
        String getFileNameSuffix() {
            return "range_" + (index == 0 ? "near" : "far") + "_" + index;
        }

        /**
         * Synchronized, so calls on one holder run one at a time.
         */
        @Override
        public synchronized void onSingleFrame(Mat im) {
            mat = im;
            faceController.onCompleted(this, index + 1);
        }

        static void __scpClassInit() {
        }

        static {
            scp.initialize();
            __scpClassInit();
        }
    }
}
