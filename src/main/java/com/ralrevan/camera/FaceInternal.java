package com.ralrevan.camera;

import android.content.Context;
import android.content.res.Resources;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.face.R;
import com.ralrevan.facesdk.FaceRecognition;
import com.whitecryption.jcp.generated.fcam;

/**
 * Holds SDK-wide face limits and the shared recognizer.
 */
public class FaceInternal {

    /**
     * This is a compile-time constant, so callers inline the 0. The other limits are set by init
     * from the face settings.
     */
    static final int MAX_RETAIN_FRAMES = 0;
    static int MAX_DEFAULT_ENROLL_IMAGES;
    static int MAX_DEFAULT_GAZE_ENROLL_IMAGES;
    static int MAX_VERIFICATION_ATTEMPTS;
    static double VERIFICATION_THRESHOLD;
    static int MAX_GAZE_ENROLL_RETRIES;
    private static final Object sFaceModelLock;
    private static FaceRecognition sFaceRecognition;

    static final Logger LOGGER = LogUtils.getLogger();
    static final String[] CORNERS = null;

    // the real values are supplied by the native class initializer
    static {
        MAX_DEFAULT_ENROLL_IMAGES = 0;
        MAX_DEFAULT_GAZE_ENROLL_IMAGES = 0;
        MAX_GAZE_ENROLL_RETRIES = 0;
        MAX_VERIFICATION_ATTEMPTS = 0;
        VERIFICATION_THRESHOLD = 0.0;
        sFaceModelLock = new Object();
        // As in every class here, fcam.initialize() runs before __scpClassInit(), so the native
        // initializer runs after it.
        fcam.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    /**
     * The shared recognizer; while init's loader is still building it, this waits for it (or
     * builds it, when no loader has started).
     */
    static FaceRecognition getFaceRecognition() {
        initFaceRecognition(null);
        return sFaceRecognition;
    }

    /**
     * Reads the limits from the face settings (res/values/face_settings.xml), then loads the
     * recognizer off the calling thread and tells loaderCallback, when given, once it is loaded.
     */
    static void init(Context context, LoaderCallback loaderCallback) {
        final Resources res = context.getResources();
        MAX_DEFAULT_ENROLL_IMAGES = res.getInteger(R.integer.face_max_default_enroll_images);
        MAX_DEFAULT_GAZE_ENROLL_IMAGES = res.getInteger(R.integer.face_max_default_gaze_enroll_images);
        MAX_VERIFICATION_ATTEMPTS = res.getInteger(R.integer.face_max_verification_attempts);
        MAX_GAZE_ENROLL_RETRIES = res.getInteger(R.integer.face_max_gaze_enroll_retries);
        VERIFICATION_THRESHOLD = Double.parseDouble(res.getString(R.string.face_verification_threshold));
        new Thread(new FaceInternal$1(context, loaderCallback), "face-model-loader").start();
    }

    private static native byte[] readRawBytes(Context context, String name, String bundleKey) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException;

    static void initFaceRecognition(Context context) {
        synchronized (sFaceModelLock) {
            if (sFaceRecognition == null) {
                sFaceRecognition = new FaceRecognition();
            }
        }
    }
}
