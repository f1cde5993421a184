/*
 * Runs one face capture, sends the captures to a REST server, and leaves the outcome in a static
 * Intent that the React module reads after this activity finishes. onCreate copies the launch
 * extras into fields and rewrites the capture settings into its own intent under com.ralrevan
 * keys, then calls super.onCreate. onImageCaptured starts an ElementTask against /api/enroll or
 * /api/faceMatching and shows a progress dialog meanwhile. The task's callback parses the JSON
 * reply with Gson, writes resultIntent, dismisses the dialog and finishes. A missing camera
 * permission, no face, or a failed gaze check also write a failure result and finish.
 */
package com.zenroria;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrevan.camera.Capture;
import com.ralrevan.camera.ElementFaceCaptureActivity;
import com.ralrevan.common.PermissionUtils;
import com.google.gson.Gson;

import okhttp3.Response;

public class FmActivity extends ElementFaceCaptureActivity {
    private String appVersion = "";
    private ProgressDialogHelper progressDialogHelper;
    /**
     * Shared with the module across the activity boundary. Each generate call replaces the object,
     * so only the last write before finish is seen.
     */
    public static Intent resultIntent = new  Intent();

    /**
     * Set from the launch extra; it selects both the endpoint and how a 200 reply is parsed.
     */
    private boolean isEnroll = false;
    private String firstname;
    private String lastname;

    // Constants for results
    private String resultFMVerified = "VERIFIED";

    // Constants for input
    public static String EXTRA_ACTIVITY_TYPE_ENROLL = "Element:type:enroll";
    public static String EXTRA_ACTIVITY_USER_ID = "Element:User:id";
    public static String EXTRA_ACTIVITY_FIRSTNAME = "Element:User:firstname";
    public static String EXTRA_ACTIVITY_LASTNAME = "Element:User:lastname";

    public static String EXTRA_ACTIVITY_APP_VERSION = "Element:app:version";
    public static String EXTRA_ACTIVITY_BASE_URL = "Element:app:base_url";
    public static String EXTRA_ACTIVITY_API_KEY = "Element:app:api_key";
    public static String EXTRA_ACTIVITY_ANTI_SPOOFING = "Element:app:anti_spoofing";
    public static String EXTRA_ACTIVITY_PRE_TUTORIAL = "Element:app:pre_tutorial";
    public static String EXTRA_ACTIVITY_ANTI_SPOOFING_TUTORIAL = "Element:app:anti_tutorial";

    // Constants for output
    public static String EXTRA_ACTIVITY_RESULT_IS_SUCCESS = "Element:isSuccess";
    public static String EXTRA_ACTIVITY_RESULT_MESSAGE = "Element:message";
    public static String EXTRA_ACTIVITY_RESULT_CONFIDENCE_SCORE = "Element:ConfidenceScore";

    public static String EXTRA_ACTIVITY_RESULT_ENROLLED = "Element:Enrolled";

    private String baseUrl;
    private String apiKey;

    // Const for Server REST Endpoints
    private final String fmEndpoint = "/api/faceMatching";
    private final String enrollEndpoint = "/api/enroll";
    // HTTP Post FaceMatching Callback
    private ElementTask.FaceMatchingTaskCallback faceMatchingTaskCallback = new ElementTask.FaceMatchingTaskCallback() {
        @Override
        public Context getContext() {
            return getBaseContext();
        }

        // On a 200 reply, face matching succeeds only when result equals "VERIFIED", passing on
        // the server's message and score. Enrollment uses isModelReady as both the enrolled flag
        // and the success flag. Any other status reads a message field and reports failure with
        // score 0.0. The dialog is dismissed and the activity finished only when parsing does not
        // throw.
        @Override
        public void onResult(Response response) throws Exception {
            ElementTask.ServerMessage msgServer;
            if (response.code() == 200) {
                if (!isEnroll) {
                    ElementTask.FmResponse fmResponse = new Gson().fromJson(response.body().string(), ElementTask.FmResponse.class);
                    if (fmResponse.result.equals(resultFMVerified))
                        generateIntentResult(true, fmResponse.message, fmResponse.confidenceScore);
                    else
                        generateIntentResult(false, fmResponse.message, fmResponse.confidenceScore);
                } else {
                    ElementTask.EnrollResponse enrollResponse = new Gson().fromJson(response.body().string(), ElementTask.EnrollResponse.class);
                    generateIntentResultForEnroll(enrollResponse.isModelReady, enrollResponse.displayMessage);
                }
            } else {
                msgServer = new Gson().fromJson(response.body().string(), ElementTask.ServerMessage.class);
                generateIntentResult(false, msgServer.message, 0.0);
            }

            progressDialogHelper.dismissProgressDialog(FmActivity.this);
            finish();
        }
        @Override
        public void onException(String msg) {
            generateIntentResult(false, msg, 0.0);
            progressDialogHelper.dismissProgressDialog(FmActivity.this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Cleared at the start of each run. If a run finishes without writing a result, this
        // intent has no extras bundle, and the module rejects with an empty message.
        resultIntent = new  Intent();

        // Defaults used when the launch intent has no extras: an empty user id, with the tutorials
        // and anti-spoofing all on.
        String userId = "";
        boolean isAntiSpoofing = true;
        boolean isNeedCaptureTutorial = true;
        boolean isNeedCaptureAntiSpoofingTutorial = true;
        try {
            Bundle extras = getIntent().getExtras();
            userId =  extras.getString(EXTRA_ACTIVITY_USER_ID, "");
            firstname = extras.getString(EXTRA_ACTIVITY_FIRSTNAME, "");
            lastname = extras.getString(EXTRA_ACTIVITY_LASTNAME, "");
            appVersion = extras.getString(EXTRA_ACTIVITY_APP_VERSION, "");
            baseUrl = extras.getString(EXTRA_ACTIVITY_BASE_URL, "");
            apiKey = extras.getString(EXTRA_ACTIVITY_API_KEY, "");

            this.isEnroll = extras.getBoolean(EXTRA_ACTIVITY_TYPE_ENROLL , false);
            isAntiSpoofing = extras.getBoolean(EXTRA_ACTIVITY_ANTI_SPOOFING, true);
            isNeedCaptureTutorial = extras.getBoolean(EXTRA_ACTIVITY_PRE_TUTORIAL, true);
            isNeedCaptureAntiSpoofingTutorial = extras.getBoolean(EXTRA_ACTIVITY_ANTI_SPOOFING_TUTORIAL, true);
        } catch (NullPointerException e) {
            // With no extras, getExtras returns null and the first read throws. finish is
            // requested, but the method continues, so the defaults are still written and
            // super.onCreate still runs.
            e.printStackTrace();
            finish();
        }

        // Pass the settings on to the Element capture activity
        getIntent().putExtra("com.ralrevan.EXTRA_ELEMENT_USER_ID", userId);
        getIntent().putExtra("com.ralrevan.EXTRA_LIVENESS_DETECTION", isAntiSpoofing);
        getIntent().putExtra("com.ralrevan.EXTRA_TUTORIAL", isNeedCaptureTutorial);
        getIntent().putExtra("com.ralrevan.EXTRA_SECONDARY_TUTORIAL", isNeedCaptureAntiSpoofingTutorial);

        // Runs after the capture extras are written, so they are already in the intent when the
        // parent class's onCreate executes.
        super.onCreate(savedInstanceState);
    } // onCreate

    /**
     * Writes the authentication-shaped result. The module reading it as an enrollment finds no
     * enrolled flag and uses false.
     */
    private Intent generateIntentResult(boolean isSuccess, String message, double confidenceScore) {
        FmActivity.resultIntent = new Intent();
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_IS_SUCCESS, isSuccess);
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_MESSAGE, message);
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_CONFIDENCE_SCORE, confidenceScore);
        return FmActivity.resultIntent;
    }

    /**
     * isEnrolled doubles as the success flag, so the module resolves an enrollment only when the
     * model is reported ready.
     */
    private Intent generateIntentResultForEnroll(boolean isEnrolled, String message) {
        FmActivity.resultIntent = new Intent();
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_ENROLLED, isEnrolled);
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_IS_SUCCESS, isEnrolled);
        FmActivity.resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_MESSAGE, message);

        return FmActivity.resultIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. The second call below replaces the first result, so the module
        // sees isSuccess false and an empty message.
        if (!PermissionUtils.isGranted(getBaseContext(), Manifest.permission.CAMERA)) {
            generateIntentResult(false, "Success", 0.0);
            generateIntentResultForEnroll(false, "");
            finish();
        }
    }

    @Override
    public void onImageCaptured(Capture[] captures, String status) {
        // Three statuses count as a usable capture. Under them, null captures leave the activity
        // open with no result written, and any status outside these five is ignored here.
        if(CAPTURE_RESULT_OK.equals(status) || CAPTURE_RESULT_GAZE_OK.equals(status) || CAPTURE_STATUS_VALID_CAPTURES.equals(status)) {
            //Samples will be null is process wasn't successful
            if (captures != null) {
                // Show progressBar while processing
                if (progressDialogHelper == null) {
                    // Created once and reused for later captures in the same activity.
                    progressDialogHelper = new ProgressDialogHelper();
                }
                progressDialogHelper.showProgressDialog(this, getString(R.string.processing));
                // The user id is read back from the key onCreate wrote, not from the original
                // launch extra.
                String userId = getIntent().getStringExtra("com.ralrevan.EXTRA_ELEMENT_USER_ID");
                String endpoint = this.isEnroll ? enrollEndpoint : fmEndpoint;
                new ElementTask(faceMatchingTaskCallback
                        , appVersion
                        , baseUrl
                        , endpoint
                        , apiKey)
                        .execute(userId, captures, this.firstname, this.lastname);
            } // else: if samples is null, continue with the flow
        } else if (CAPTURE_RESULT_NO_FACE.equals(status) || CAPTURE_RESULT_GAZE_FAILED.equals(status)) {
            // No face and a failed gaze check share one failure message, with score 0.0.
            generateIntentResult(false, "No face found or Cancelled by user", 0.0);
            finish();
        }
    }
}
