package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

/**
 * Face auth controller that needs a range UI delegate. Its work is done in native methods.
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

    @Override
    native void onFaceDetected(Mat rgba);

    @Override
    native void onCompleted(FaceAuthController.DataHolder requester, int viewNumberDetected);

    @Override
    native void onCompleted(FaceController.DataHolder requester, int counter);

    @Override
    native void runVerification();

    /**
     * Takes the list to fill as a parameter. It is not limited to the featureExtList field.
     */
    native void fillFeatureExtList(List<RangeDataHolder> featureExtList);

    @Override
    native void verifyFeatures();

    private native void trimAndProcess();

    @Override
    native FaceAuthController.DataHolder[] initDataHolders_3(int count);

    @Override
    native FaceController.DataHolder[] initDataHolders_2(int count);

    static native boolean handleFASPassiveErrors(final FaceAuthController.DataHolder[] dhArray);

    static native boolean handleFASPassiveError(RangeDataHolder dh);

    static native boolean handleFeatureError(RangeDataHolder dh);

    static native void __scpClassInit();

    static {
        scp.initialize();
        __scpClassInit();
    }

    static class RangeDataHolder extends FaceAuthController.DataHolder {
        RangeDataHolder(FaceController.RunType runType, int maxImages, RangeController ctrl) {
            super(runType, maxImages, ctrl);
        }

        @Override
        native String getFileNameSuffix();

        /**
         * Synchronized, so calls on one holder run one at a time.
         */
        @Override
        public synchronized native void onSingleFrame(Mat im);

        static native void __scpClassInit();

        static {
            scp.initialize();
            __scpClassInit();
        }
    }
}
