package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;

/**
 * Passive and gaze authentication activity
 */
public class ElementFaceAuthActivity extends BaseFaceActivity implements FaceController.AuthCallback {

    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    @Override
    protected native void onResume();

    @Override
    public native void faceDetected();

    @Override
    public native void faceMovedAway();

    /**
     * The outcome callbacks are final. Subclasses react through the protected onVerify,
     * onNotVerify and onFakeFace hooks instead.
     */
    @Override
    public final native void noFace();

    /**
     * Passive authentication successful
     */
    @Override
    public final native void faceVerified();

    protected native void onVerify();

    /**
     * Passive authentication failed
     */
    @Override
    public final native void faceNotVerified();

    protected native void onNotVerify();

    /**
     * Authentication failed since fake face is detected.
     */
    @Override
    public final native void fakeFace();

    protected native void onFakeFace();

    @Override
    public native void finish();

    @Override
    public native void onPreviewSize(int width, int height);

    @Override
    public native void setSingleFrameCallback(PreviewFrame.SingleFrameCallback callback);

    @Override
    public native void onSingleFrame(Mat mat);

    /**
     * Saves the session mats to disk and fills the report.
     */
    private native void saveMatsAndFillReport(IOUtils.OutputBuilder extrasReport, Session session);

    /**
     * Package-private, so controllers and subclasses in this package can save a session under
     * their own prefix.
     */
    native void saveSession(IOUtils.OutputBuilder sessionBuilder, Session session, String sessionPrefix);

    @Override
    native ApiController createApiController();

}
