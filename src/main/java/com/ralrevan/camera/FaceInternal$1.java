package com.ralrevan.camera;

import android.content.Context;

import com.whitecryption.jcp.generated.fcam;

// loads the face model off the caller's thread (FaceInternal.init)
final class FaceInternal$1 implements Runnable {
    final Context val$context;
    final LoaderCallback val$loaderCallback;

    static {
        fcam.initialize();
        __scpClassInit();
    }

    /**
     * Both arguments are captured once for run(). Neither field changes afterwards.
     */
    FaceInternal$1(Context context, LoaderCallback loaderCallback) {
        val$context = context;
        val$loaderCallback = loaderCallback;
    }

    static void __scpClassInit() {}

    @Override
    public void run() {
        try {
            FaceInternal.initFaceRecognition(val$context);
        } catch (RuntimeException | LinkageError e) {
            // the model stays not ready
            FaceInternal.LOGGER.error("face model not loaded: {}", e.getMessage());
            return;
        }
        if (val$loaderCallback != null) {
            val$loaderCallback.onLoaded();
        }
    }
}
