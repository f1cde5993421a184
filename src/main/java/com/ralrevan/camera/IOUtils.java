package com.ralrevan.camera;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static file helpers and a builder for output paths. All the work is native.
 */
class IOUtils {
    static final Logger LOGGER = null;

    // loads the native bindings of this class
    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    static native boolean append(byte[] bytes, File to);

    static native boolean truncate(File file, int len);

    static native byte[] getDataFromFile(File file);

    static native boolean write(byte[] b, File f);

    static class OutputBuilder {
        private final List<String> segments;
        private final OutputBuilder instance;
        private File storeDir;
        private int quality;
        private boolean isNewThread;

        static {
            scp.initialize();
            __scpClassInit();
        }

        /**
         * Defaults are quality 100, isNewThread false and the STORAGE directory. segments always
         * begin with CameraInternal.APP_ID and then the given segment, in that order.
         */
        OutputBuilder(String segment) {
            instance = this;
            segments = new ArrayList<>();
            storeDir = DiskUtils.Dir.STORAGE.getDir();
            quality = 100;
            isNewThread = false;

            segments.add(CameraInternal.APP_ID);
            segments.add(segment);
        }

        static native void __scpClassInit();

        // accessor called from the native save task
        static native void access$000(File file, Object object, int quality);

        native OutputBuilder add(String... values);

        native OutputBuilder setQuality(int value);

        native OutputBuilder setGlobal(boolean bln);

        native OutputBuilder setNewThread(boolean bln);

        native OutputBuilder setDraft(boolean isDraft);

        /**
         * Takes the thread choice as an argument. The private overload below has no such flag.
         */
        static native void save(boolean isNewThread, File file, Object src, int quality);

        private static native void save(File file, Object object, int quality);

        native String exec(String fileName, Object src, String... subPath);
    }
}
