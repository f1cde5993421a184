package com.ralrevan.camera;

import android.app.Activity;
import android.content.Context;

import com.ralrevan.common.image.MatUtils;
import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: a subclass must implement onImageCaptured to receive the captures and their status.
 */
public abstract class ElementFaceCaptureActivity extends ElementFaceAuthActivity implements Capture.CaptureCallback {

    public final static String CAPTURE_RESULT_OK = ElementFaceDetectActivity.CAPTURE_RESULT_OK;
    public final static String CAPTURE_RESULT_GAZE_OK = "CAPTURE_RESULT_GAZE_OK";
    public final static String CAPTURE_RESULT_GAZE_FAILED = "CAPTURE_RESULT_GAZE_FAILED";
    public final static String CAPTURE_RESULT_NO_FACE = "CAPTURE_RESULT_NO_FACE";
    public final static String CAPTURE_STATUS_VALID_CAPTURES = "CAPTURE_STATUS_VALID_CAPTURES";
    private final static String GLOBAL_FM_BUCKET = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    /**
     * Override to receive the captures
     *
     * @param captures array of captured images
     * @param status   capture result status
     */
    public abstract void onImageCaptured(Capture[] captures, String status);

    @Override
    ApiController createApiController() {
        return new FaceCaptureApiApi(this);
    }

    /**
     * Liveness detection captures through the gaze flow, any other mode through the plain one.
     */
    @Override
    FaceController createFaceController() {
        if (FaceMode.GAZE == getMode()) {
            return new GazeCaptureController(this, uiDelegate);
        }
        return new FaceCaptureController(this, uiDelegate);
    }

    /**
     * Final, so subclasses take results through onImageCaptured and cannot replace this callback.
     */
    @Override
    public final void imageCaptured(final Capture[] captures, final String status) {
        // The controllers report on the camera's frame thread; the subclass gets the result on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageCaptured(captures, status);
            }
        });
    }

    /**
     * One capture per holder that has a frame: its frame as JPEG, tagged with the holder's name.
     */
    static Capture[] toCaptures(final FaceController.DataHolder[] holders) {
        final List<Capture> captures = new ArrayList<>();
        for (FaceController.DataHolder dh : holders) {
            if (dh != null && dh.mat != null) {
                final Capture capture = new Capture();
                capture.tag = dh.getFileNameSuffix();
                capture.data = MatUtils.getJpgData(dh.mat);
                captures.add(capture);
            }
        }
        return captures.toArray(new Capture[0]);
    }

    static class FaceCaptureController extends FaceAuthController {

        static {
            scp.initialize();
            __scpClassInit();
        }

        FaceCaptureController(Capture.CaptureCallback callback, IFaceUiDelegate ui) {
            super(callback, ui, 2);
        }

        static void __scpClassInit() {}

        @Override
        FaceAuthController.DataHolder[] initDataHolders(int length) {
            return createAuthDataHolders(length);
        }

        /**
         * Both onCompleted overloads are overridden, because the overload Java picks depends on
         * the declared holder type at the call site.
         * A frame the engine finds a face and features on fills its holder and the next holder
         * takes the next frame; once all are filled their frames are handed on as captures. A
         * frame without a usable face is dropped and the holder waits for the next detected face.
         */
        @Override
        void onCompleted(FaceAuthController.DataHolder dataHolder, int count) {
            if (dataHolder.error != Error.NO_ERROR) {
                dataHolder.mat.release();
                dataHolder.mat = null;
                ((BaseFaceActivity) recognitionCallback.getActivity()).fdCamPreview.enableFaceDetection(true);
                return;
            }
            final int nextIndex = dataHolder.index + 1;
            if (nextIndex < dhArray.length) {
                curDh = dhArray[nextIndex];
                recognitionCallback.setSingleFrameCallback(curDh);
            } else {
                ((Capture.CaptureCallback) recognitionCallback).imageCaptured(toCaptures(dhArray), CAPTURE_RESULT_OK);
            }
        }

        @Override
        void onCompleted(FaceController.DataHolder dataHolder, int count) {
            onCompleted((FaceAuthController.DataHolder) dataHolder, count);
        }

        /**
         * A capture is matched by the server, so no enrolled features are loaded.
         */
        @Override
        public boolean loadFeatureArray(Context context, String id) {
            return true;
        }

    }

    /**
     * Like FaceCaptureController, this overrides loadFeatureArray and initDataHolders, so capture
     * supplies its own holders and feature loading.
     */
    static class GazeCaptureController extends GazeController {

        static {
            scp.initialize();
            __scpClassInit();
        }

        GazeCaptureController(FDController.RecognitionCallback callback, IFaceUiDelegate ui) {
            super(callback, ui);
        }

        static void __scpClassInit() {}

        @Override
        protected void onCountdownFinish(int cornerNumber) {
            super.onCountdownFinish(cornerNumber);
        }

        @Override
        void verifyFeatures() {
            super.verifyFeatures();
        }

        /**
         * Once the gaze is done, its frames are handed on as captures when every corner's frame
         * passed the liveness checks; else the capture fails, as no face when a corner had none.
         */
        @Override
        void verifyGaze() {
            final Error error = gazeError();
            final Capture.CaptureCallback callback = (Capture.CaptureCallback) recognitionCallback;
            if (Error.NO_ERROR == error) {
                callback.imageCaptured(toCaptures(dhArray), CAPTURE_RESULT_GAZE_OK);
            } else {
                callback.imageCaptured(null, Error.NO_FACE == error ? CAPTURE_RESULT_NO_FACE : CAPTURE_RESULT_GAZE_FAILED);
            }
        }

        /**
         * A capture is matched by the server, so no enrolled features are loaded.
         */
        @Override
        public boolean loadFeatureArray(Context context, String id) {
            return true;
        }

        /**
         * The frames go through the gaze and passive liveness checks; their features are left to
         * the server.
         */
        @Override
        GazeController.DataHolder[] initDataHolders(int length) {
            final GazeController.DataHolder[] holders = new GazeController.DataHolder[length];
            for (int index = 0; index < length; ++index) {
                holders[index] = new GazeController.DataHolder(RunType.GAZE_PASSIVE, index, this);
            }
            return holders;
        }
    }

    static class FaceCaptureApiApi extends AuthApi {

        FaceCaptureApiApi(Activity activity) {
            super(activity, "capture", ElementFaceSDK.sFaceMeta);
        }

    }
}
