package com.ralrevan.camera;

import android.app.Activity;
import android.content.Context;

import com.whitecryption.jcp.generated.scp;

/**
 * Abstract: a subclass must implement onImageCaptured to receive the captures and their status.
 */
public abstract class ElementFaceCaptureActivity extends ElementFaceAuthActivity implements Capture.CaptureCallback {

    public final static String CAPTURE_RESULT_OK = null;
    public final static String CAPTURE_RESULT_GAZE_OK = null;
    public final static String CAPTURE_RESULT_GAZE_FAILED = null;
    public final static String CAPTURE_RESULT_NO_FACE = null;
    public final static String CAPTURE_STATUS_VALID_CAPTURES = null;
    private final static String GLOBAL_FM_BUCKET = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    /**
     * Override to receive the captures
     *
     * @param captures array of captured images
     * @param status   capture result status
     */
    public abstract void onImageCaptured(Capture[] captures, String status);

    @Override
    native ApiController createApiController();

    @Override
    native FaceController createFaceController();

    /**
     * Final, so subclasses take results through onImageCaptured and cannot replace this callback.
     */
    @Override
    public final native void imageCaptured(Capture[] captures, String status);

    static class FaceCaptureController extends FaceAuthController {

        static {
            scp.initialize();
            __scpClassInit();
        }

        FaceCaptureController(Capture.CaptureCallback callback, IFaceUiDelegate ui) {
            super(callback, ui, 2);
        }

        static native void __scpClassInit();

        @Override
        native FaceAuthController.DataHolder[] initDataHolders(int length);

        /**
         * Both onCompleted overloads are overridden, because the overload Java picks depends on
         * the declared holder type at the call site.
         */
        @Override
        native void onCompleted(FaceAuthController.DataHolder dataHolder, int count);

        @Override
        native void onCompleted(FaceController.DataHolder dataHolder, int count);

        @Override
        public native boolean loadFeatureArray(Context context, String id);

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

        static native void __scpClassInit();

        @Override
        protected native void onCountdownFinish(int cornerNumber);

        @Override
        native void verifyFeatures();

        @Override
        public native boolean loadFeatureArray(Context context, String id);

        @Override
        native GazeController.DataHolder[] initDataHolders(int length);
    }

    static class FaceCaptureApiApi extends AuthApi {

        FaceCaptureApiApi(Activity cn) {
            super(cn, "capture", ElementFaceSDK.sFaceMeta);
        }

    }
}
