package com.ralrevan.camera;

import com.ralrevan.face_cam.R;
import com.ralrevan.facesdk.FaceRecResult;
import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment screen. It receives face-detection results from FaceController and enroll events from
 * the delegate, and drives an EnrollApi.
 */
public class ElementFaceEnrollActivity extends BaseFaceActivity implements FaceController.EnrollCallback, IEnrollDelegateCallback {

    /**
     * Set and read only by members of this class and its $1, $2 and $3.
     */
    private EnrollApi enrollApi;

    static {
        // scp.initialize() must run before __scpClassInit(), so the native class setup runs only
        // after that initialization, once, when the class first loads.
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    static EnrollApi access$000(final ElementFaceEnrollActivity activity) {
        return activity.enrollApi;
    }

    @Override
    ApiController createApiController() {
        enrollApi = new EnrollApi(this, ElementFaceSDK.sFaceMeta, getMaxEnrollImages());
        return enrollApi;
    }

    /**
     * Shows the user how to place the face again.
     */
    protected void showRepositionUI(final int dirRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stencilText.setText(dirRes);
            }
        });
    }

    @Override
    public void finish() {
        fdCamPreview.enableFaceDetection(false);
        super.finish();
    }

    /**
     * The UI showed the account as created: the enrollment ends with its result.
     */
    @Override
    public void onAccountCreated() {
        enrollApi.setResult(this, RESULT_OK, enrollApi.result, -1);
        finish();
    }

    @Override
    public void onPreviewSize(final int width, final int height) {
        super.onPreviewSize(width, height);
    }

    @Override
    public void onSingleFrame(final Mat frame) {
        super.onSingleFrame(frame);
    }

    @Override
    public void setSingleFrameCallback(final PreviewFrame.SingleFrameCallback callback) {
        super.setSingleFrameCallback(callback);
    }

    @Override
    public final void noFace(final FaceController.DataHolder dataHolder) {
        enrollApi.onInvalidImage();
        showRepositionUI(R.string.center_face);
    }

    @Override
    public void faceDetected() {
        super.faceDetected();
    }

    @Override
    public final void faceMovedAway() {
        super.faceMovedAway();
    }

    @Override
    public final void fakeFace(final FaceController.DataHolder dataHolder) {
        enrollApi.onInvalidImage();
        showRepositionUI(R.string.clear_face_view);
    }

    /**
     * Keeps the frame and its features as the next photo; once all are taken, the user is saved
     * off the main thread ($2), and the progress is shown ($3).
     */
    @Override
    public final void faceFeaturesExtracted(final FaceController.DataHolder dataHolder) {
        final FaceRecResult found = dataHolder.faceRecResult;
        final Map<String, Object> extra = new HashMap<>();
        extra.put("qaScore", found.getQAScore());
        extra.put("realFace", found.getRealFace());
        extra.put("blurryValue", found.getBlurryValue());
        extra.put("headPose", found.getFaceHeadPose());
        final EnrollDataHolder photo = enrollApi.add(dataHolder.mat, EnrollStage.CAPTURE);
        enrollApi.attachFeatures(photo, found.getFaceFeatures().clone(),
                API_ENROLL + "_" + dataHolder.getFileNameSuffix() + FileExt.JPG.ext, extra);
        runOnUiThread(new ElementFaceEnrollActivity$3(this));
        if (enrollApi.isAllImagesTaken()) {
            new Thread(new ElementFaceEnrollActivity$2(this), "enroll-save").start();
        }
    }

    /**
     * The enrollment's progress, 100 only once the user is saved.
     */
    int getEnrollProgress() {
        if (BaseCameraActivity.USER_ENROLLED.equals(enrollApi.result)) {
            return 100;
        }
        return Math.min(99, enrollApi.getCount() * 100 / Math.max(1, enrollApi.getMaxEnrollmentImages()));
    }

    @Override
    public void onBackPressed() {
        // detection pauses while the user is asked; "no" resumes it ($1)
        fdCamPreview.enableFaceDetection(false);
        enrollApi.onBackKey(this, new ElementFaceEnrollActivity$1(this));
    }
}
