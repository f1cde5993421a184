package com.ralrevan.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralrevan.common.base.GsonBase;
import com.whitecryption.jcp.generated.scp;

import java.util.ArrayList;
import java.util.Collections;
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

    static void __scpClassInit() {}

    /**
     * Asks whether to abort the enrollment; "no" goes to listener.
     */
    void onBackKey(final BaseActivity baseActivity, final DialogInterface.OnClickListener listener) {
        final EnrollAlertDialogFragment dialog = new EnrollAlertDialogFragment();
        dialog.listener = listener;
        dialog.baseActivity = baseActivity;
        dialog.show(baseActivity.getSupportFragmentManager(), api);
    }

    /**
     * Drops the photos taken so far.
     */
    synchronized void reset() {
        for (EnrollDataHolder dh : photoBatch) {
            if (dh.mat != null) {
                dh.mat.release();
                dh.mat = null;
            }
        }
        photoBatch.clear();
        photoCount = 0;
    }

    @Override
    void onActivityFinish(final Activity activity) {
        // With no result yet, the enrollment was cancelled.
        if (resultIntent == null) {
            setResult(activity, Activity.RESULT_CANCELED, BaseCameraActivity.ENROLL_CANCELLED, -1);
        }
        final Map<String, String> events = AnalyticsUtils.log(BaseCameraActivity.ENROLL_CANCELLED.equals(result)
                ? AnalyticsUtils.LGS_LV_WARN : AnalyticsUtils.LGS_LV_INFO, "ENROLL", result);
        events.put("userId", activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID));
        events.put("modality", meta.modality.name());
        AnalyticsUtils.endLog();
        reset();
    }

    /**
     * Synchronized so that features are not attached while the batch is being combined or saved.
     */
    synchronized void attachFeatures(final EnrollDataHolder dh, final float[] features, final String photoName, final Map<String, Object> faceRecExtra) {
        dh.features = features;
        dh.photoName = photoName;
        dh.featureExtra.putAll(faceRecExtra);
    }

    /**
     * A frame that could not be used (no face or not a live one) is logged.
     */
    void onInvalidImage() {
        addLgsEvent(EnrollStage.CAPTURE, "INVALID_IMAGE");
    }

    /**
     * Stores the user with the features of every photo taken, saves the photos and the report,
     * and marks the result USER_ENROLLED. Runs off the main thread.
     */
    void createFeature_saveUser(final Context context, final Map<String, Object> report) {
        final float[][] features = filterMat_combineFeatures();
        final SdkUser sdkUser = SdkUser.getInstance(userInfo);
        for (EnrollDataHolder dh : sort(new Comparator<EnrollDataHolder>() {
            @Override
            public int compare(final EnrollDataHolder a, final EnrollDataHolder b) {
                return Integer.compare(a.serial, b.serial);
            }
        })) {
            savePhotoAndReleaseMat(dh, dh.photoName, userInfo.userId + "/" + dh.taskId, true);
        }
        sdkUser.putInternalFlag(SdkUser.EXTRA_FLAG_PHOTO_KEYS, TextUtils.join(",", pathList));
        if (CameraInternal.APP_VERSION != null) {
            sdkUser.putInternalFlag(SdkUser.EXTRA_FLAG_APP_VERSION_USER_ENROLLED_ON, CameraInternal.APP_VERSION);
        }
        // a user enrolled here waits for the cloud sync to post it
        sdkUser.setPostToDashboard(false);
        ProviderUtil.insertSdkUser(context, sdkUser,
                sdkUser.getContentValues(meta, features, SdkUser.MODALITY_EXTRA_COLUMNS[meta.modality.ordinal()]));
        fillEnrollReport(report);
        outputBuilder.exec("report" + FileExt.TXT.ext, report, userInfo.userId);
        addLgsEvent(EnrollStage.SAVE, BaseCameraActivity.USER_ENROLLED);
        result = BaseCameraActivity.USER_ENROLLED;
    }

    private void fillEnrollReport(final Map<String, Object> report) {
        report.put("userId", userInfo.userId);
        report.put("photoCount", getCount());
        report.put("requiredPhotoCount", requiredPhotoCount);
        report.put("photoKeys", new ArrayList<>(pathList));
        final List<Map<String, Object>> photos = new ArrayList<>();
        for (EnrollDataHolder dh : photoBatch) {
            photos.add(GsonBase.toMap(dh.toExpJson()));
        }
        report.put("photos", photos);
    }

    /**
     * Synchronized with the other batch writers so it reads a consistent batch.
     * @return the features of the photos that have them, one row each
     */
    synchronized float[][] filterMat_combineFeatures() {
        final List<float[]> rows = new ArrayList<>();
        for (EnrollDataHolder dh : photoBatch) {
            if (dh.features != null) {
                rows.add(dh.features);
            }
        }
        return rows.toArray(new float[0][]);
    }

    synchronized int getCount() {
        return photoBatch.size();
    }

    int getMaxEnrollmentImages() {
        return requiredPhotoCount;
    }


    boolean isAllImagesTaken() {
        return getCount() >= requiredPhotoCount;
    }

    synchronized List<EnrollDataHolder> sort(final Comparator<EnrollDataHolder> comparator) {
        final List<EnrollDataHolder> sorted = new ArrayList<>(photoBatch);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    /**
     * Keeps a copy of the frame as the next photo.
     */
    synchronized EnrollDataHolder add(final Mat mat, final EnrollStage enrollStage) {
        final EnrollDataHolder dh = new EnrollDataHolder(enrollStage.name(), ++photoCount);
        dh.mat = mat.clone();
        photoBatch.add(dh);
        return dh;
    }

    private void addLgsEvent(final EnrollStage enrollStage, final String key) {
        final Map<String, String> events = AnalyticsUtils.log(AnalyticsUtils.LGS_LV_INFO, "ENROLL", key);
        events.put("stage", enrollStage.name());
        AnalyticsUtils.endLog();
    }

    private synchronized native void processExData(final UserInfo userInfo);

    /**
     * Runs under the same lock as attachFeatures.
     * Saves the photo under path (in the drafts when not enrolled), records its key in pathList
     * and releases its frame.
     */
    synchronized void savePhotoAndReleaseMat(final EnrollDataHolder singleDataHolder, final String photoName, final String path,
                                                    final boolean isEnrolled) {
        if (singleDataHolder.mat == null) {
            return;
        }
        pathList.add(outputBuilder.setDraft(!isEnrolled).exec(photoName, singleDataHolder.mat, path));
        singleDataHolder.mat.release();
        singleDataHolder.mat = null;
    }
}
