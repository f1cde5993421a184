package com.ralrevan.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

/**
 * Enrollment session. It collects photos and features until requiredPhotoCount is met, then saves
 * the user.
 */
class EnrollApi extends ApiController {
    interface EnrollCallback {

        void onEnrollCompleted(EnrollStage enrollStage, Map<String, Object> report);

        void onEnrollError(EnrollStage enrollStage);
    }

    /**
     * Counts photos taken. The limit is the final requiredPhotoCount.
     */
    private int photoCount;
    private final int requiredPhotoCount;
    final IOUtils.OutputBuilder outputBuilder;
    /**
     * Shared between capture and processing. The synchronized members below lock on this instance.
     */
    final List<EnrollDataHolder> photoBatch = new ArrayList<>();
    final List<String> pathList = new ArrayList<>();

    static {
        scp.initialize();
        __scpClassInit();
    }

    EnrollApi(final Activity activity, final BaseModelMeta apiMeta, final int requiredPhotoCount) {
        // "enroll" names this API to the base controller together with apiMeta.
        super(activity, "enroll", apiMeta);

        this.requiredPhotoCount = requiredPhotoCount;
        // Output goes to the enroll bucket.
        this.outputBuilder = new IOUtils.OutputBuilder(CameraInternal.getEnrollBucket());
    }

    static native void __scpClassInit();

    native void onBackKey(final BaseActivity baseActivity, final DialogInterface.OnClickListener listener);

    native void reset();

    @Override
    native void onActivityFinish(final Activity activity);

    /**
     * Synchronized so that features are not attached while the batch is being combined or saved.
     */
    synchronized native void attachFeatures(final EnrollDataHolder dh, final float[] features, final String photoName, final Map<String, Object> faceRecExtra);

    native void onInvalidImage();

    native void createFeature_saveUser(final Context context, final Map<String, Object> report);

    private native void fillEnrollReport(final Map<String, Object> report);

    /**
     * Synchronized with the other batch writers so it reads a consistent batch.
     */
    synchronized native float[][] filterMat_combineFeatures();

    native int getCount();

    native int getMaxEnrollmentImages();


    native boolean isAllImagesTaken();

    native List<EnrollDataHolder> sort(final Comparator<EnrollDataHolder> comparator);

    native EnrollDataHolder add(final Mat mat, final EnrollStage enrollStage);

    private native void addLgsEvent(final EnrollStage enrollStage, final String key);

    private synchronized native void processExData(final UserInfo userInfo);

    /**
     * Runs under the same lock as attachFeatures.
     */
    synchronized native void savePhotoAndReleaseMat(final EnrollDataHolder singleDataHolder, final String photoName, final String path,
                                                    final boolean isEnrolled);
}
