/*
 * Validates the Intent that started a camera flow and builds the result Intent that goes back to
 * the calling app. The constructor reads the user and app ids and looks up the stored user. It
 * then runs checkIds, checkApiSupport and checkAction, and a failed check either throws or calls
 * setResult. A non-null resultIntent marks that the outcome is decided. After that, later checks
 * skip, onActivityResume finishes the activity, and onActivityFinish adds a cancel result only
 * when none was set.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.content.Intent;

import com.ralrevan.common.log.Logger;
import com.ralrevan.common.text.ComTextUtils;
import com.whitecryption.jcp.generated.scp;

import java.util.Arrays;

@SuppressWarnings("unused")
class ApiController {

    final BaseModelMeta meta;
    final UserInfo userInfo;
    final String api;

    static final Logger LOGGER = null;

    /**
     * Set only by setResult; null means the flow has no outcome yet.
     */
    Intent resultIntent;
    /**
     * The result string last passed to setResult, kept so subclasses can read it.
     */
    String result;

    private int messageResId;

    static {
        scp.initialize();
        __scpClassInit();
    }

    ApiController(final Activity activity, final String api, final BaseModelMeta meta) {
        this.api = api;
        this.meta = meta;

        final String elementUserId = activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID);

        String userAppId = activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_USER_APP_ID);

        // A blank app id falls back to the activity's package name. That name is written back into
        // the Intent so that setResult echoes it in the result.
        if( ComTextUtils.isEmptyOrWhitespace(userAppId)){
            userAppId = activity.getPackageName();
            activity.getIntent().putExtra(BaseCameraActivity.EXTRA_USER_APP_ID, userAppId);
        }

        userInfo = ProviderUtil.getUser(activity.getBaseContext(), userAppId, elementUserId);

        // checkIds can set a result but does not stop the later checks. checkApiSupport runs
        // before checkAction, so an unknown api or a null meta throws before getEnrollStatus is
        // ever called.
        checkIds(activity);
        checkApiSupport();
        checkAction(activity);
    }

    static void __scpClassInit() {}

    /**
     * An authentication needs a user enrolled for the meta's modality.
     */
    private void checkAction(final Activity activity) {
        // Skipped once an earlier check has set a result, and also when no stored user was found.
        if (resultIntent == null && BaseCameraActivity.API_AUTH.equals(api) && userInfo != null
                && ProviderUtil.getEnrollStatus(activity.getBaseContext(), userInfo.userId, meta) == EnrollStatus.NOT_ENROLLED) {
            setResult(activity, Activity.RESULT_CANCELED, BaseCameraActivity.USER_NOT_ENROLLED, -1);
        }
    }

    private void checkApiSupport() {
        // Any api outside these four throws, even if checkIds already set a result.
        if (!Arrays.asList(BaseCameraActivity.API_ENROLL, BaseCameraActivity.API_AUTH, BaseCameraActivity.API_CAPTURE,
                BaseCameraActivity.API_IDENTIFY).contains(api)) {
            throw new IllegalArgumentException(BaseCameraActivity.UNSUPPORTED_API + ": " + api);
        }
        if (meta == null) {
            throw new IllegalStateException(BaseCameraActivity.UNSUPPORTED_MODALITY + ": call ElementFaceSDK.initSDK first");
        }
    }

    // ensure we have/got values from Client App (INTENT)
    private void checkIds(final Activity activity) {
        final String userId = activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID);
        // an enrollment needs the stored user, an authentication at least its id
        if (BaseCameraActivity.API_ENROLL.equals(api) && userInfo == null
                || BaseCameraActivity.API_AUTH.equals(api) && ComTextUtils.isEmptyOrWhitespace(userId)) {
            setResult(activity, Activity.RESULT_CANCELED, BaseCameraActivity.USER_NOT_FOUND, -1);
        }
    }

    void onActivityFinish(final Activity activity) {
        if (resultIntent == null) {
            // A flow that closes with no outcome reports RESULT_CANCELED with a null result
            // string.
            setResult(activity, Activity.RESULT_CANCELED, null, -1);
        }
    }

    /**
     * A flow whose checks already set its result ends as soon as its screen comes up.
     */
    void onActivityResume(final Activity activity) {
        if (resultIntent != null) {
            activity.finish();
        }
    }

    /**
     * Sets the activity's result: resultString under EXTRA_RESULTS, with the user, app, api and
     * modality of this flow; toast, unless -1, is a message resource shown to the user.
     */
    void setResult(final Activity activity, final int resultCode, final String resultString, final int toast) {
        result = resultString;
        resultIntent = new Intent();
        resultIntent.putExtra(BaseCameraActivity.EXTRA_RESULTS, resultString);
        resultIntent.putExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID, activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID));
        resultIntent.putExtra(BaseCameraActivity.EXTRA_USER_APP_ID, activity.getIntent().getStringExtra(BaseCameraActivity.EXTRA_USER_APP_ID));
        resultIntent.putExtra(BaseCameraActivity.EXTRA_API, api);
        if (meta != null) {
            resultIntent.putExtra(BaseCameraActivity.EXTRA_MODALITY, meta.modality.name());
        }
        activity.setResult(resultCode, resultIntent);
        // The message is shown only when the activity is a BaseActivity. messageResId keeps the
        // value either way, -1 included.
        if (toast != -1 && activity instanceof BaseActivity) {
            ((BaseActivity) activity).toastMessage(toast);
        }
        messageResId = toast;
    }
}
