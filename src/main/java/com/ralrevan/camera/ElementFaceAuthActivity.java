package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import android.app.Activity;

import org.opencv.core.Mat;

/**
 * Passive and gaze authentication activity
 */
public class ElementFaceAuthActivity extends BaseFaceActivity implements FaceController.AuthCallback {

    static {
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    @Override
    protected void onResume() {
        super.onResume();
        // A flow whose checks already set its result is ending.
        if (apiController.resultIntent != null) {
            return;
        }
        // The enrolled features of the user the intent names are what the frames are verified
        // against; without them the flow ends as not enrolled.
        final String userId = getIntent().getStringExtra(EXTRA_ELEMENT_USER_ID);
        if (!((FaceController) fdController).loadFeatureArray(getBaseContext(), userId)) {
            apiController.setResult(this, Activity.RESULT_CANCELED, USER_NOT_ENROLLED, -1);
            finish();
        }
    }

    @Override
    public void faceDetected() {
        super.faceDetected();
    }

    @Override
    public void faceMovedAway() {
        super.faceMovedAway();
    }

    /**
     * The outcome callbacks are final. Subclasses react through the protected onVerify,
     * onNotVerify and onFakeFace hooks instead.
     */
    @Override
    public final void noFace() {
        saveAuthSession(USER_NOT_VERIFIED);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiController.setResult(ElementFaceAuthActivity.this, Activity.RESULT_OK, USER_NOT_VERIFIED, -1);
                finish();
            }
        });
    }

    /**
     * Passive authentication successful
     */
    @Override
    public final void faceVerified() {
        saveAuthSession(USER_VERIFIED);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onVerify();
            }
        });
    }

    protected void onVerify() {
        apiController.setResult(this, Activity.RESULT_OK, USER_VERIFIED, -1);
        finish();
    }

    /**
     * Passive authentication failed
     */
    @Override
    public final void faceNotVerified() {
        saveAuthSession(USER_NOT_VERIFIED);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNotVerify();
            }
        });
    }

    protected void onNotVerify() {
        apiController.setResult(this, Activity.RESULT_OK, USER_NOT_VERIFIED, -1);
        finish();
    }

    /**
     * Authentication failed since fake face is detected.
     */
    @Override
    public final void fakeFace() {
        saveAuthSession(USER_FAKE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFakeFace();
            }
        });
    }

    protected void onFakeFace() {
        apiController.setResult(this, Activity.RESULT_OK, USER_FAKE, -1);
        finish();
    }

    /**
     * The outcomes arrive on the camera's frame thread, so the activity is finished on the UI
     * thread.
     */
    @Override
    public void finish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElementFaceAuthActivity.super.finish();
            }
        });
    }

    @Override
    public void onPreviewSize(int width, int height) {
        super.onPreviewSize(width, height);
    }

    @Override
    public void setSingleFrameCallback(PreviewFrame.SingleFrameCallback callback) {
        super.setSingleFrameCallback(callback);
    }

    @Override
    public void onSingleFrame(Mat mat) {
        super.onSingleFrame(mat);
    }

    /**
     * Records the outcome of this authentication as a session of the user, kept for the cloud
     * sync.
     */
    private void saveAuthSession(final String result) {
        final Session session = new Session(getModality(), getIntent().getStringExtra(EXTRA_ELEMENT_USER_ID), taskId, SessionType.AUTH);
        session.status = result;
        saveMatsAndFillReport(new IOUtils.OutputBuilder(API_AUTH), session);
        new SessionDataStore(getBaseContext()).save(session);
    }

    /**
     * Saves the session mats to disk and fills the report.
     */
    private void saveMatsAndFillReport(IOUtils.OutputBuilder outputBuilder, Session session) {
        session.reportExtras.putAll(getNewFaceReport());
        session.reportExtras.putAll(fdController.controllerReport);
        saveSession(outputBuilder, session, API_AUTH);
    }

    /**
     * Package-private, so controllers and subclasses in this package can save a session under
     * their own prefix.
     */
    void saveSession(IOUtils.OutputBuilder sessionBuilder, Session session, String sessionPrefix) {
        for (FaceController.DataHolder dh : ((FaceController) fdController).dhArray) {
            if (dh == null || dh.mat == null) {
                continue;
            }
            final String name = sessionPrefix + "_" + dh.getFileNameSuffix();
            session.reportExtras.put(name + "_error", dh.error.name());
            session.reportExtras.put(name + "_score", dh.score);
            session.photoKeyExtras.add(sessionBuilder.exec(name + ".jpg", dh.mat, session.taskId));
        }
    }

    @Override
    ApiController createApiController() {
        return new AuthApi(this, ElementFaceSDK.sFaceMeta);
    }

}
