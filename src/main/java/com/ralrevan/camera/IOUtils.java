/*
 * Reads and writes whole files, and builds output paths for saved captures. OutputBuilder joins
 * the store directory (storage or draft), the app id, a segment and any added segments into a
 * folder, then a subPath and file name under it. exec serializes the object by its type and writes
 * it there, either inline or on a new thread, and returns the part of the path below the folder.
 */
package com.ralrevan.camera;

import com.google.gson.Gson;
import com.ralrevan.common.image.MatUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static file helpers and a builder for output paths.
 */
class IOUtils {
    static final Logger LOGGER = null;

    // loads the native bindings of this class
    static {
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    static native boolean append(byte[] bytes, File to);

    static native boolean truncate(File file, int len);

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    static byte[] getDataFromFile(File file) {
        try {
            // The whole file is read into memory; a missing or unreadable file gives null rather
            // than an exception.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static boolean write(byte[] b, File f) {
        // Parent folders are created first; if that fails, opening the stream fails and false is
        // returned.
        f.getParentFile().mkdirs();
        // FileOutputStream replaces the contents of an existing file.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
            return true;
        } catch (IOException e) {
            LogUtils.getLogger().error("write {}: {}", f, e.getMessage());
            return false;
        }
    }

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
         * Defaults: the storage directory, JPEG quality 100, and saving on the caller's thread;
         * the folder path starts with the app id, then segment.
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

        static void __scpClassInit() {}

        // accessor called from the native save task
        static native void access$000(File file, Object object, int quality);

        /**
         * Appended after the earlier segments, in call order.
         */
        OutputBuilder add(String... values) {
            segments.addAll(Arrays.asList(values));
            return instance;
        }

        native OutputBuilder setQuality(int value);

        native OutputBuilder setGlobal(boolean bln);

        native OutputBuilder setNewThread(boolean bln);

        OutputBuilder setDraft(boolean isDraft) {
            // Picks the draft or the storage directory; a later call can switch it back.
            storeDir = (isDraft ? DiskUtils.Dir.DRAFT : DiskUtils.Dir.STORAGE).getDir();
            return instance;
        }

        /**
         * With isNewThread the call returns before the file is written, and no result reaches the
         * caller.
         */
        static void save(boolean isNewThread, File file, Object src, int quality) {
            if (isNewThread) {
                new Thread(new IOUtils$OutputBuilder$1(file, src, quality)).start();
            } else {
                save(file, src, quality);
            }
        }

        /**
         * A Mat is written as a JPEG, bytes as they are, a String as UTF-8 and anything else as
         * JSON.
         */
        private static void save(File file, Object object, int quality) {
            final byte[] data;
            if (object instanceof Mat) {
                Mat mat = (Mat) object;
                // A 4-channel Mat is taken as RGBA and turned into 3-channel BGR before JPEG
                // encoding; other Mats are encoded as they are.
                if (mat.channels() == 4) {
                    final Mat bgr = new Mat();
                    Imgproc.cvtColor(mat, bgr, Imgproc.COLOR_RGBA2BGR);
                    mat = bgr;
                }
                data = MatUtils.getJpgData(mat, quality);
            } else if (object instanceof byte[]) {
                data = (byte[]) object;
            } else if (object instanceof String) {
                data = ((String) object).getBytes(StandardCharsets.UTF_8);
            } else {
                data = new Gson().toJson(object).getBytes(StandardCharsets.UTF_8);
            }
            // A failed write is only logged, by write.
            write(data, file);
        }

        /**
         * Saves src under the store folder, at the segments, then subPath, then fileName.
         *
         * @return the subPath and fileName, '/'-separated: the key under which the sync uploads the
         * file from the segments' folder to its bucket (CloudUtils.uploadDir)
         */
        String exec(String fileName, Object src, String... subPath) {
            // exec("a.jpg", mat, "face", null, "1") returns "face/1/a.jpg" and writes
            // storeDir/appId/segment/.../face/1/a.jpg.
            final List<String> parts = new ArrayList<>(Arrays.asList(subPath));
            parts.add(fileName);
            final String key = join(parts);
            save(isNewThread, new File(new File(storeDir, join(segments)), key), src, quality);
            return key;
        }

        /**
         * Null and empty parts are skipped, so there are no doubled or leading slashes; no usable
         * parts gives "".
         */
        private static String join(List<String> parts) {
            final StringBuilder path = new StringBuilder();
            for (String part : parts) {
                if (part != null && !part.isEmpty()) {
                    path.append(path.length() == 0 ? "" : "/").append(part);
                }
            }
            return path.toString();
        }
    }
}
