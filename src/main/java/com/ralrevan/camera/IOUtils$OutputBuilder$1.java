/*
 * Runnable that OutputBuilder.save starts on a new thread to save one object; it captures the
 * target file, the object and the JPEG quality, and its run is native.
 */
package com.ralrevan.camera;

import com.whitecryption.jcp.generated.scp;

import java.io.File;

// field names are looked up by the native run()
final class IOUtils$OutputBuilder$1 implements Runnable {
    final File val$file;
    final Object val$finalObject;
    final int val$quality;

    static {
        scp.initialize();
        __scpClassInit();
    }

    IOUtils$OutputBuilder$1(File file, Object object, int quality) {
        val$file = file;
        val$finalObject = object;
        val$quality = quality;
    }

    static native void __scpClassInit();

    @Override
    public native void run();
}
