/*
 * Starts the SDK and answers enrollment questions. initSDK sets up ElementSDK, creates the face
 * modality's meta and starts loading the face engine; isEnrolled asks the provider about one user.
 * initSDK must run before an enrollment, since EnrollApi takes sFaceMeta.
 */
package com.ralrevan.camera;

import android.app.Application;
import android.content.Context;

import com.ralrevan.common.PrefsManager;

public class ElementFaceSDK {

    static BaseModelMeta sFaceMeta;
    static final String PREFS_KEY_DEBUG_MODE = "com.ralrevan.PREFS_KEY_DEBUG_MODE";

    public static void enableDebugMode(final Context context, final boolean enable) {
        PrefsManager.getInstance(context).putValue(PREFS_KEY_DEBUG_MODE, enable);
    }

    public static void initSDK(final Application application) {

        ElementSDK.initialize(application);

        sFaceMeta = BaseModelMeta.initModality("face", "fe_001");

        FaceInternal.init(application.getBaseContext(), new LoaderCallback() {
            @Override
            public void onLoaded() {
                // isReady turns true only when the loader reports it has loaded; until then the
                // meta exists but is not ready.
                sFaceMeta.isReady = true;
            }
        });

        // Apps whose id starts with "com.ralrevan" get debug mode switched on at every init.
        if (CameraInternal.APP_ID.startsWith("com.ralrevan")) {
            enableDebugMode(application.getBaseContext(), true);
        }
    }

    public static boolean isEnrolled(final Context context, final String id) {

        return ProviderUtil.isUserEnrolled(context, id, CameraInternal.META_MAP.get("face"));
    }

}
