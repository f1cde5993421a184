/*
 * Runs the authentication flow. When its screen closes, it records one VERIFY log event with the
 * outcome, user id and modality, then writes the batch with endLog.
 */
package com.ralrevan.camera;

import android.app.Activity;

import java.util.Map;

/**
 * Handles Verify API
 */
class AuthApi extends ApiController {

    AuthApi(final Activity activity,
            final BaseModelMeta meta) {

        super(activity, "auth", meta);
    }

    /**
     * datastore becomes the api name, so the constructor throws unless it is one of the supported
     * apis.
     */
    AuthApi(final Activity activity, final String datastore, final BaseModelMeta meta) {

        super(activity, datastore, meta);
    }

    @Override
    void onActivityFinish(final Activity activity) {

        if (resultIntent == null) {
            setResult(activity, Activity.RESULT_CANCELED, BaseCameraActivity.AUTH_CANCELLED, -1);
        }

        String level;
        // AUTH_CANCELLED logs at WARN, USER_FAKE logs at ERROR, and any other result logs at INFO.
        if (BaseCameraActivity.AUTH_CANCELLED.equals(result)) {
            level = AnalyticsUtils.LGS_LV_WARN;
        } else if (BaseCameraActivity.USER_FAKE.equals(result)) {
            level = AnalyticsUtils.LGS_LV_ERROR;
        } else {
            level = AnalyticsUtils.LGS_LV_INFO;
        }

        // Keys put into the returned map below still get written, because the shared list holds
        // this same map until endLog. meta is non-null here since the constructor throws
        // otherwise.
        final Map<String, String> events = AnalyticsUtils.log(level, "VERIFY", result);

        if (userInfo == null) {
            // validation check failed, we should have intent.extra user id
            events.put("userId", activity.getIntent().getStringExtra("com.ralrevan.EXTRA_ELEMENT_USER_ID"));
        } else {
            events.put("userId", userInfo.userId);
        }

        // add modality
        events.put("modality", meta.modality.name());

        // and finish the log
        AnalyticsUtils.endLog();
    }
}
