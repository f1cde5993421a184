/*
 * Bridges React Native JavaScript to a face capture activity, exposing configuration,
 * authentication, enrollment and a user list under the module name "ElementFaceSdk". configure
 * must run first, because it stores the server URL, API key and tutorial and anti-spoofing flags
 * that each later launch copies into the intent. Until then, the other calls reject with code
 * "500". remoteAuthentication and remoteEnrollment keep the caller's promise in one field,
 * register this module for activity results, and start FmActivity under request code 132 or 133.
 * When that activity returns, proceedCallback reads FmActivity's static result intent and settles
 * the stored promise.
 */
package com.zenroria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class ElementFaceSdkModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private final ReactApplicationContext reactContext;

    private String baseUrl;
    private String apiKey;
    private boolean withAntiSpoofing;
    private boolean withPreTutorial;
    private boolean withAntiSpoofingTutorial;
    private boolean isConfigured = false;

    /**
     * These request codes tell the two flows apart in proceedCallback. A result with any other
     * code leaves the stored promise unsettled.
     */
    private final int FM_ACTIVITY_REQUEST_CODE             = 132;
    private final int ENROLL_ACTIVITY_REQUEST_CODE         = 133;
    /**
     * Holds only the promise of the latest launch; a second launch before the first returns
     * replaces it.
     */
    private Promise startMatchingPromise;
    private String appVersion;

    public ElementFaceSdkModule(ReactApplicationContext reactContext, String appVersion) {
        super(reactContext);
        this.reactContext = reactContext;
        this.appVersion = appVersion;
    }

    @Override
    public String getName() {
        return "ElementFaceSdk";
    }

    /**
     * Builds the authentication result handed to JavaScript. Enrollment uses the builder below,
     * which carries isEnrolled instead of confidenceScore.
     */
    private WritableMap generateWritableMapCallback(boolean isSuccess, String message, double confidenceScore) {
        WritableMap resultWritable = Arguments.createMap();
        resultWritable.putBoolean("isSuccess", isSuccess);
        resultWritable.putString("message", message);
        resultWritable.putDouble("confidenceScore", confidenceScore);
        return resultWritable;
    }

    private WritableMap generateWritableMapCallbackForEnroll(boolean isEnrolled, String message) {
        WritableMap resultWritable = Arguments.createMap();
        resultWritable.putBoolean("isEnrolled", isEnrolled);
        resultWritable.putString("message", message);
        return resultWritable;
    }

    /**
     * The result data come from FmActivity.resultIntent, a static field the activity fills in, so
     * the intent passed to onActivityResult is never read. If that intent has no extras bundle,
     * the first read throws NullPointerException. The exception is caught, isSuccess stays false
     * and message stays empty, so the promise is rejected with an empty message. Success resolves
     * the built map; failure rejects with the result code as text, for example -1 becomes "-1".
     */
    private void proceedCallback(int requestCode, int resultCode) {
        boolean isFmOrEnrollActivity = ((requestCode == FM_ACTIVITY_REQUEST_CODE)
                || (requestCode == ENROLL_ACTIVITY_REQUEST_CODE));

        boolean isSuccess = false;
        String message = "";
        WritableMap resultWritable = Arguments.createMap();
        if (isFmOrEnrollActivity) {
            try {
                Bundle bundle = FmActivity.resultIntent.getExtras();
                isSuccess = bundle.getBoolean(FmActivity.EXTRA_ACTIVITY_RESULT_IS_SUCCESS, false);
                message = bundle.getString(FmActivity.EXTRA_ACTIVITY_RESULT_MESSAGE, "");
                // For authentication, a missing score defaults to 0.0. For enrollment, a missing
                // enrolled flag defaults to false.
                if (requestCode == FM_ACTIVITY_REQUEST_CODE) {
                    double confidenceScore = bundle.getDouble(FmActivity.EXTRA_ACTIVITY_RESULT_CONFIDENCE_SCORE, 0.0);
                    resultWritable = generateWritableMapCallback(isSuccess, message, confidenceScore);
                }
                if (requestCode == ENROLL_ACTIVITY_REQUEST_CODE) {
                    boolean isEnrolled = bundle.getBoolean(FmActivity.EXTRA_ACTIVITY_RESULT_ENROLLED, false);
                    resultWritable = generateWritableMapCallbackForEnroll(isEnrolled, message);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // A result that arrives before any launch ends here without effect.
        if (startMatchingPromise == null)
            return;

        if (isFmOrEnrollActivity && isSuccess) {
            startMatchingPromise.resolve(resultWritable);
        } else if (isFmOrEnrollActivity && !isSuccess) {
            startMatchingPromise.reject(String.valueOf(resultCode), message);
        }
    }

    /**
     * Before building the intent, this stores the promise and registers the module as an activity
     * listener. Every configure value and the app version given to the constructor travel as
     * extras.
     */
    private Intent generateFmActivityIntent(boolean isEnroll, String userId, Promise startMatchingPromise) {
        this.startMatchingPromise = startMatchingPromise;
        reactContext.addActivityEventListener(this);
        Intent intent = new Intent(getCurrentActivity(), FmActivity.class);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_USER_ID, userId);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_APP_VERSION, appVersion);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_BASE_URL, this.baseUrl);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_API_KEY, this.apiKey);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_ANTI_SPOOFING, this.withAntiSpoofing);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_PRE_TUTORIAL, this.withPreTutorial);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_ANTI_SPOOFING_TUTORIAL, this.withAntiSpoofingTutorial);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_TYPE_ENROLL, isEnroll);
        return intent;
    }

    /**
     * Enrollment variant: adds the first and last name on top of the common extras.
     */
    private Intent generateFmActivityIntent(boolean isEnroll, String userId, String firstname, String lastname, Promise startMatchingPromise) {
        Intent intent = generateFmActivityIntent(isEnroll, userId, startMatchingPromise);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_FIRSTNAME, firstname);
        intent.putExtra(FmActivity.EXTRA_ACTIVITY_LASTNAME, lastname);
        return intent;
    }

    /**
     * Runs synchronously for the JavaScript caller and always returns true. Calling it again
     * replaces every setting.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean configure(String baseUrl, String apiKey, boolean withAntiSpoofing, boolean withPreTutorial, boolean withAntiSpoofingTutorial) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.withAntiSpoofing = withAntiSpoofing;
        this.withPreTutorial = withPreTutorial;
        this.withAntiSpoofingTutorial = withAntiSpoofingTutorial;
        this.isConfigured = true;
        return true;
    }

    @ReactMethod
    public void remoteAuthentication(String userId, Promise startMatchingPromise) {
        if (!isConfigured) {
            startMatchingPromise.reject("500", "Module isn't configured");
            return;
        }

        // Without a foreground activity nothing is launched, and the promise is rejected.
        if (getCurrentActivity() == null) {
            startMatchingPromise.reject("500", "No activity in the foreground");
            return;
        }
        // Passes isEnroll false, which makes FmActivity post to the face matching endpoint.
        Intent intent = generateFmActivityIntent(false, userId, startMatchingPromise);

        getCurrentActivity().startActivityForResult(intent, FM_ACTIVITY_REQUEST_CODE);
    }

    @ReactMethod
    public void remoteEnrollment(String userId, String firstname, String lastname, Promise startMatchingPromise) {
        if (!isConfigured) {
            startMatchingPromise.reject("500", "Module isn't configured");
            return;
        }

        if (getCurrentActivity() == null) {
            startMatchingPromise.reject("500", "No activity in the foreground");
            return;
        }
        // Passes isEnroll true, which selects the enroll endpoint and the enrollment result shape.
        Intent intent = generateFmActivityIntent(true, userId, firstname, lastname, startMatchingPromise);

        getCurrentActivity().startActivityForResult(intent, ENROLL_ACTIVITY_REQUEST_CODE);
    }

    @ReactMethod
    public void getElementUsers(Promise p) {
        if (!isConfigured) {
            p.reject("500", "Module isn't configured");
            return;
        }
        // Resolves a fixed JSON string with an empty accounts array, not a map; only the
        // configuration check changes the outcome.
        p.resolve("{ \"accounts\": [] }");
    }

    /**
     * Handled the same way as the listener overload below; both ignore the returned intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        proceedCallback(requestCode, resultCode);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        proceedCallback(requestCode, resultCode);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
