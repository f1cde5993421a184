package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.facesdk.FaceRecResult;
import com.ralrevan.facesdk.FaceRecognition;

import org.opencv.core.Mat;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the recognition flows. It keeps one DataHolder per attempt (or gaze corner), runs the
 * face engine on each holder's frame by its RunType, and compares the extracted features with the
 * enrolled user's.
 */
class FaceController extends FDController {

    static final Logger LOGGER = LogUtils.getLogger();

    enum Error {
        NO_ERROR,
        NO_FACE,
        INVALID,
        FAKE
    }

    /**
     * Which engine calls a holder's frame goes through.
     */
    enum RunType {
        /** every liveness check and the features */
        ALL(true),
        /** gaze liveness with the passive checks */
        GAZE_PASSIVE(false),
        /** the passive checks: cutout, screen and print */
        PASSIVE(false),
        /** the features alone */
        FEATURE(true),
        /** gaze alone */
        GAZE(false);

        private final boolean featureAvailable;

        RunType(final boolean featureAvailable) {
            this.featureAvailable = featureAvailable;
        }

        boolean isFeatureAvailable() {
            return featureAvailable;
        }

        FaceRecResult exec(final FaceRecognition engine, final Mat mat, final Map<String, Object> params) {
            switch (this) {
                case ALL:
                    return engine.execAll(mat, params, Range.NEAR);
                case GAZE_PASSIVE:
                    return engine.execGazeFas(mat, params, Range.NEAR);
                case PASSIVE:
                    return engine.execFASPassive(mat, params, Range.NEAR);
                case GAZE:
                    return engine.execGaze(mat, params, Range.NEAR);
                default:
                    return engine.execFeatures(mat);
            }
        }
    }

    interface AuthCallback extends RecognitionCallback {
        void noFace();

        void faceVerified();

        void faceNotVerified();

        void fakeFace();
    }

    interface EnrollCallback extends RecognitionCallback {
        void noFace(DataHolder dataHolder);

        void fakeFace(DataHolder dataHolder);

        void faceFeaturesExtracted(DataHolder dataHolder);
    }

    DataHolder[] dhArray;
    DataHolder curDh;
    /** the enrolled user's feature vectors, set by loadFeatureArray */
    float[][] featureArray;

    FaceController(final RecognitionCallback recognitionCallback, final IFaceUiDelegate uiDelegate, final int count) {
        super(recognitionCallback, uiDelegate);
        dhArray = initDataHolders(count);
        curDh = dhArray.length > 0 ? dhArray[0] : null;
    }

    DataHolder[] initDataHolders(final int count) {
        return createDataHolders(count);
    }

    DataHolder[] createDataHolders(final int count) {
        final DataHolder[] holders = new DataHolder[count];
        for (int index = 0; index < count; ++index) {
            holders[index] = new DataHolder<>(RunType.ALL, index, this);
        }
        return holders;
    }

    @Override
    void onFaceDetected(final Mat fdFrame) {
        curDh.onSingleFrame(fdFrame);
    }

    /**
     * Runs the engine on each holder's frame and records its result.
     *
     * @return the last holder that had a frame, or null
     */
    DataHolder runDataHolders(final DataHolder[] dataHolders) {
        final FaceRecognition engine = FaceInternal.getFaceRecognition();
        DataHolder last = null;
        for (DataHolder dh : dataHolders) {
            if (dh == null || dh.mat == null) {
                continue;
            }
            dh.error = Error.NO_ERROR;
            dh.faceRecResult = dh.runType.exec(engine, dh.mat, dh.inputParams);
            last = dh;
        }
        return last;
    }

    /**
     * Runs the holder (each caller hands one), sets its error, then hands it to onCompleted. Both
     * are set under the lock that GazeController reads them in.
     */
    protected void runDataHolderCall(final DataHolder[] dataHolders) {
        final DataHolder last;
        synchronized (this) {
            last = runDataHolders(dataHolders);
            if (last != null) {
                DHErrorHandler.handleErrors(last);
            }
        }
        if (last != null) {
            onCompleted(last, last.index + 1);
        }
    }

    void onCompleted(final DataHolder dataHolder, final int count) {
    }

    Error checkError() {
        return curDh == null ? Error.NO_FACE : curDh.error;
    }

    /**
     * A holder passes when it has no error and its features come close enough to one of the
     * enrolled user's.
     */
    boolean verify(final DataHolder dh) {
        if (dh.error != Error.NO_ERROR || featureArray == null || dh.faceRecResult == null) {
            return false;
        }
        final float[] features = dh.faceRecResult.getFaceFeatures();
        double best = -1;
        for (float[] enrolled : featureArray) {
            best = Math.max(best, similarity(features, enrolled));
        }
        dh.score = best;
        LOGGER.debug("verify DH{}: score {} threshold {}", dh.index, best, FaceInternal.VERIFICATION_THRESHOLD);
        return best >= FaceInternal.VERIFICATION_THRESHOLD;
    }

    /**
     * Cosine similarity of two feature vectors; 0 when either is missing.
     */
    static double similarity(final float[] a, final float[] b) {
        if (a == null || b == null || a.length != b.length || a.length == 0) {
            return 0;
        }
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }

    /**
     * Loads the enrolled features of user id from the local store.
     */
    public boolean loadFeatureArray(final Context context, final String id) {
        featureArray = ProviderUtil.getFeatures2d(context, id, ElementFaceSDK.sFaceMeta);
        return featureArray != null && featureArray.length > 0;
    }

    void runVerification() {
        verifyFeatures();
    }

    void verifyFeatures() {
        for (DataHolder dh : dhArray) {
            if (verify(dh)) {
                ((AuthCallback) recognitionCallback).faceVerified();
                return;
            }
        }
        ((AuthCallback) recognitionCallback).faceNotVerified();
    }

    /**
     * One attempt: its frame, the engine's result for it and what the error handler made of it.
     */
    static class DataHolder<T extends FaceController> implements PreviewFrame.SingleFrameCallback {
        final RunType runType;
        final int index;
        final T faceController;
        final Map<String, Object> inputParams = new HashMap<>();
        Mat mat;
        FaceRecResult faceRecResult;
        Error error = Error.NO_ERROR;
        int failureCount;
        double score;

        DataHolder(final RunType runType, final int index, final T faceController) {
            this.runType = runType;
            this.index = index;
            this.faceController = faceController;
        }

        void setError(final Error error) {
            this.error = error;
        }

        @Override
        public void onSingleFrame(final Mat frame) {
            this.mat = frame;
            faceController.runDataHolderCall(new DataHolder[]{this});
        }

        String getFileNameSuffix() {
            return runType.name().toLowerCase() + "_" + index;
        }
    }
}
