/*
 * Sends one user's captures to a server as a JSON POST and reports the outcome through a callback.
 * Each execute call starts its own thread, which builds the request with buildRequest and runs it
 * synchronously on the shared client. It then posts the outcome to the main looper: the Response
 * goes to onResult and is closed afterwards, while an exception from building, sending or onResult
 * itself reaches onException as its message. FmResponse, EnrollResponse and ServerMessage are
 * shapes for the answers.
 */
package com.zenroria;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.ralrevan.camera.Capture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the captured faces of one user to baseUrl + endpoint, off the main thread, and hands the
 * server's answer (or the failure) back on the main thread.
 */
class ElementTask {

    /**
     * Both callbacks run on the main thread, and the Response must be read inside onResult because
     * it is closed as soon as onResult returns.
     */
    interface FaceMatchingTaskCallback {
        Context getContext();

        void onResult(Response response) throws Exception;

        void onException(String msg);
    }

    /** the answer of the face-matching endpoint */
    static class FmResponse {
        String result;
        String message;
        double confidenceScore;
    }

    /** the answer of the enroll endpoint */
    static class EnrollResponse {
        boolean isModelReady;
        String displayMessage;
    }

    /** the body of an error answer */
    static class ServerMessage {
        String message;
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves every task, so its connections are pooled. A read may wait up to 60
     * seconds, longer than OkHttp's default 10, before the call fails into onException.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final FaceMatchingTaskCallback callback;
    private final String appVersion;
    private final String baseUrl;
    private final String endpoint;
    private final String apiKey;

    ElementTask(FaceMatchingTaskCallback callback, String appVersion, String baseUrl, String endpoint, String apiKey) {
        this.callback = callback;
        this.appVersion = appVersion;
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.apiKey = apiKey;
    }

    /**
     * Returns at once. The answer arrives later through the callback; if onResult throws,
     * onException follows with that exception's message.
     */
    void execute(final String userId, final Capture[] captures, final String firstname, final String lastname) {
        // Made before the thread starts, so either outcome is delivered on the main looper
        // whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks. Any HTTP status, 4xx and 5xx included, comes back as a
                    // Response for onResult; only build or network failures reach the catch below.
                    final Response response = CLIENT.newCall(buildRequest(userId, captures, firstname, lastname)).execute();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResult(response);
                            } catch (Exception e) {
                                // getMessage may be null, and it is passed on as it is.
                                callback.onException(e.getMessage());
                            } finally {
                                // Closing in finally releases the connection even when onResult
                                // throws.
                                response.close();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e.getMessage());
                        }
                    });
                }
            }
        }, "ElementTask").start();
    }

    /**
     * For example, two captures give an images list of two maps, each holding tag and data. The
     * body has the keys userId, firstName, lastName, appVersion and images; as a HashMap, its key
     * order in the JSON is not fixed.
     */
    private Request buildRequest(String userId, Capture[] captures, String firstname, String lastname) {
        final List<Map<String, String>> images = new ArrayList<>();
        for (Capture capture : captures) {
            final Map<String, String> image = new HashMap<>();
            image.put("tag", capture.tag);
            // NO_WRAP keeps each image on one line, without the line breaks every 76 characters
            // that DEFAULT inserts.
            image.put("data", Base64.encodeToString(capture.data, Base64.NO_WRAP));
            images.add(image);
        }
        final Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("firstName", firstname);
        body.put("lastName", lastname);
        body.put("appVersion", appVersion);
        body.put("images", images);
        // The URL is a plain concatenation, so baseUrl and endpoint must supply the slash between
        // them. A null apiKey is sent as an empty header, since OkHttp refuses a null header
        // value.
        return new Request.Builder()
                .url(baseUrl + endpoint)
                .header("apiKey", apiKey == null ? "" : apiKey)
                .post(RequestBody.create(new Gson().toJson(body), JSON))
                .build();
    }
}
