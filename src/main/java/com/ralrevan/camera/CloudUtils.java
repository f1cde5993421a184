package com.ralrevan.camera;

import android.content.Context;

import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Utility class providing cloud interactions such as data upload for log/event/other
 */

class CloudUtils {

    private static final String LGS_BUCKET = null;
    private static final int MAX_EVENTS_IN_A_FILE = 0;
    private static final String T_TAG = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    /**
     * Static synchronized locks the CloudUtils class, so two cleanUpDir calls never run at the
     * same time.
     */
    synchronized static native void cleanUpDir(File logDir);

    static native void combineLgsFiles();

    static native void exec(CloudWorker worker);

    private static native List<Map<String, String>> read(File file);

    private static native void uploadDeviceInfo(Context applicationContext);

    static native void uploadDir(S3ClientBuilder s3, File baseDir, FileUploadedCallback callback,
                                 SyncTerminator terminator);

    private static native void uploadDirAll(File dir, S3ClientBuilder s3, SyncTerminator terminator);

    static native void uploadFileThenDelete(S3ClientBuilder s3, File file, FileUploadedCallback callback);

    private static native void write(List<Map<String, String>> maps);

    /**
     * Adds a failure report with file name and type to the success-only callback.
     */
    interface FileUploadedCallback2 extends CloudUtils.FileUploadedCallback {
        void onFailed(String fileName, String fileType);
    }

    interface FileUploadedCallback {
        void onFileUploaded(String fileName);
    }

    /**
     * CloudWorker and DashboardWorker implement this so upload routines can check for a stop and
     * reach the application context.
     */
    interface SyncTerminator {
        boolean isStopped();
        Context getApplicationContext();
    }

}
