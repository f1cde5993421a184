package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;

/**
 * Enrollment screen. It receives face-detection results from FaceController and enroll events from
 * the delegate, and drives an EnrollApi.
 */
public class ElementFaceEnrollActivity extends BaseFaceActivity implements FaceController.EnrollCallback, IEnrollDelegateCallback {

    /**
     * Set and read only by native members of this class.
     */
    private EnrollApi enrollApi;

    static {
        // scp.initialize() must run before __scpClassInit(), so the native class setup runs only
        // after that initialization, once, when the class first loads.
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    static native EnrollApi access$000(final ElementFaceEnrollActivity activity);

    @Override
    native ApiController createApiController();

    protected native void showRepositionUI(final int dirRes);

    @Override
    public native void finish();

    @Override
    public native void onAccountCreated();

    @Override
    public native void onPreviewSize(final int width, final int height);

    @Override
    public native void onSingleFrame(final Mat frame);

    @Override
    public native void setSingleFrameCallback(final PreviewFrame.SingleFrameCallback callback);

    @Override
    public final native void noFace(final FaceController.DataHolder dataHolder);

    @Override
    public native void faceDetected();

    @Override
    public final native void faceMovedAway();

    @Override
    public final native void fakeFace(final FaceController.DataHolder dataHolder);

    @Override
    public final native void faceFeaturesExtracted(final FaceController.DataHolder dataHolder);

    @Override
    public native void onBackPressed();
}
