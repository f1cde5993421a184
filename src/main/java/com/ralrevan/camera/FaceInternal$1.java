package com.ralrevan.camera;

import android.content.Context;

import com.whitecryption.jcp.generated.fcam;

// field names are looked up by the native run()
final class FaceInternal$1 implements Runnable {
    final Context val$context;
    final LoaderCallback val$loaderCallback;

    static {
        fcam.initialize();
        __scpClassInit();
    }

    /**
     * Both arguments are captured once for the native run(). Neither field changes afterwards.
     */
    FaceInternal$1(Context context, LoaderCallback loaderCallback) {
        val$context = context;
        val$loaderCallback = loaderCallback;
    }

    static native void __scpClassInit();

    @Override
    public native void run();
}
