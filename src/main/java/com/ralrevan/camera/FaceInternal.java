package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.common.log.Logger;
import com.ralrevan.facesdk.FaceRecognition;
import com.whitecryption.jcp.generated.fcam;

/**
 * Holds SDK-wide face limits and the shared recognizer. Every method is native and has no Java
 * body.
 */
public class FaceInternal {

    /**
     * This is a compile-time constant, so callers inline the 0. The other limits are blank finals
     * set in the static block.
     */
    static final int MAX_RETAIN_FRAMES = 0;
    static final int MAX_DEFAULT_ENROLL_IMAGES;
    static final int MAX_DEFAULT_GAZE_ENROLL_IMAGES;
    static final int MAX_VERIFICATION_ATTEMPTS;
    static final double VERIFICATION_THRESHOLD;
    static final int MAX_GAZE_ENROLL_RETRIES;
    private static final Object sFaceModelLock;
    private static FaceRecognition sFaceRecognition;

    static final Logger LOGGER = null;
    static final String[] CORNERS = null;

    // the real values are supplied by the native class initializer
    static {
        MAX_DEFAULT_ENROLL_IMAGES = 0;
        MAX_DEFAULT_GAZE_ENROLL_IMAGES = 0;
        MAX_GAZE_ENROLL_RETRIES = 0;
        MAX_VERIFICATION_ATTEMPTS = 0;
        VERIFICATION_THRESHOLD = 0.0;
        sFaceModelLock = null;
        // As in every class here, fcam.initialize() runs before __scpClassInit(), so the native
        // initializer runs after it.
        fcam.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    static native FaceRecognition getFaceRecognition();

    static native void init(Context context, LoaderCallback loaderCallback);

    private static native byte[] readRawBytes(Context context, String name, String bundleKey) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException;

    static native void initFaceRecognition(Context context);
}
