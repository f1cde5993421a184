package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.common.io.FileUtils;

import java.io.File;

/**
 * The SDK's folders in the app's private storage. init runs from CameraInternal.init.
 */
class DiskUtils {

    private static File sRoot;

    static void init(final Context context) {
        sRoot = new File(context.getFilesDir(), "element");
    }

    enum Dir {
        /** photos and feature maps kept for upload */
        STORAGE("storage"),
        /** files still being written */
        DRAFT("draft"),
        /** analytics logs */
        LGS("lgs");

        private final String name;

        Dir(final String name) {
            this.name = name;
        }

        File getDir() {
            return FileUtils.getDir(sRoot, name);
        }
    }
}
