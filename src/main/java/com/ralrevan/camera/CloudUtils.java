/*
 * Runs one cloud sync pass for a worker. exec first refreshes the stored upload configuration and
 * uploads the device info when it is due. It then merges pending event files into one log file,
 * uploads the log folder, and uploads each app folder's enroll and auth subfolders to their
 * buckets. Uploads go through S3ClientBuilder, and a file is deleted only after its receipt
 * reports success, so failed files stay on disk for a later pass. The worker's isStopped is polled
 * between files and between app folders, and empty folders are pruned after a folder's upload
 * completes.
 */
package com.ralrevan.camera;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.ralrevan.common.base.GsonBase;
import com.ralrevan.common.io.FileUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    static void __scpClassInit() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The setting that names the bucket for the logs and the device info.
     */
    private static final String KEY_LGS_BUCKET = "LGS_BUCKET";

    /**
     * Depth-first: a child folder is cleaned before its own emptiness is checked, so a chain of
     * empty folders a/b/c is removed from c up to a in one call. Files and logDir itself are never
     * deleted. The method is synchronized on CloudUtils.class, so concurrent callers prune one at
     * a time.
     */
    synchronized static void cleanUpDir(File logDir) {
        final File[] children = logDir.listFiles();
        // listFiles returns null when logDir is not a directory or cannot be read.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                cleanUpDir(child);
                final String[] left = child.list();
                if (left != null && left.length == 0) {
                    FileUtils.deleteFile(child);
                }
            }
        }
    }

    /**
     * Joins the event files that AnalyticsUtils.endLog wrote into one log file for upload.
     */
    static void combineLgsFiles() {
        final List<Map<String, String>> maps = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        // listFiles gives no set order, so the merged events are not sorted by file.
        for (File file : DiskUtils.Dir.LGS.getDir().listFiles()) {
            if (FileExt.TXT.hasExt(file.getName())) {
                maps.addAll(read(file));
                files.add(file);
            }
        }
        if (maps.isEmpty()) {
            return;
        }
        // The sources are deleted only after the merged file is written, so every event is on disk
        // at each step.
        write(maps);
        for (File file : files) {
            FileUtils.deleteFile(file);
        }
    }

    /**
     * Takes the upload configuration from the dashboard, then uploads the device info, the logs and
     * each app's enroll and auth folders, deleting what was uploaded.
     */
    static void exec(CloudWorker worker) {
        // The configuration is requested on every pass. Only a 200 reply replaces the stored
        // value; any other code keeps the previous one.
        final HttpResponse config = CameraInternal.createHttpClientBuilderByUrl(
                CameraInternal.getUrl(CameraInternal.ENDPOINT_GetConfiguration)).doGet();
        if (config.code == HttpURLConnection.HTTP_OK) {
            CloudWorker.setGlobalUploadConfig(worker.getApplicationContext(), config.body);
        }
        // The same builder serves the log upload and the app folder uploads, and each call sets
        // its own bucket first.
        final S3ClientBuilder s3 = CameraInternal.getS3ClientBuilder();

        uploadDeviceInfo(worker.getApplicationContext());
        // Merging runs before the log folder upload, so the newly written log file goes up in the
        // same pass.
        combineLgsFiles();
        uploadDir(s3.setBucket(CameraInternal.MAIN_EAK.getString(KEY_LGS_BUCKET)), DiskUtils.Dir.LGS.getDir(), null, worker);

        for (File appDir : DiskUtils.Dir.STORAGE.getDir().listFiles()) {
            // Checked before each app folder; uploadDir also checks before each file.
            if (worker.isStopped()) {
                return;
            }
            if (appDir.isDirectory()) {
                uploadDirAll(appDir, s3, worker);
            }
        }
    }

    /**
     * Parses the file as a JSON list of event objects. When GsonBase.toList gives null, an empty
     * list is returned instead of null.
     */
    private static List<Map<String, String>> read(File file) {
        final List<Map<String, Object>> events = GsonBase.toList(new String(IOUtils.getDataFromFile(file), StandardCharsets.UTF_8));
        return events == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(Lists.transform(events, new CloudUtils$1()));
    }

    private static void uploadDeviceInfo(Context applicationContext) {
        // The uploaded mark is set only on a successful receipt, so a failed upload is tried again
        // on a later pass.
        if (!CamInfoCollectionHelper.shouldUploadCamInfo(applicationContext)) {
            return;
        }
        final byte[] data = CamInfoCollectionHelper.getCamInfo(applicationContext).toJson().getBytes(StandardCharsets.UTF_8);
        // The object key is the stored per-device id plus the TXT extension, so each device writes
        // to one fixed key.
        final S3TransferReceipt receipt = CameraInternal.getS3ClientBuilder()
                .setBucket(CameraInternal.MAIN_EAK.getString(KEY_LGS_BUCKET))
                .setUploader(CameraInternal.getUniqueDeviceId() + FileExt.TXT.ext, FileExt.TXT.mimeType, data)
                .doUpload();
        if (receipt.isSuccessful()) {
            CamInfoCollectionHelper.setCamInfoUploaded(applicationContext);
        }
    }

    /**
     * Uploads every file under baseDir to the builder's bucket, keyed by its path below baseDir.
     */
    static void uploadDir(S3ClientBuilder s3, File baseDir, FileUploadedCallback callback,
                                 SyncTerminator terminator) {
        final List<File> files = new ArrayList<>();
        FileUtils.getFiles(baseDir, files);
        for (File file : files) {
            if (terminator.isStopped()) {
                return;
            }
            // The key is the file's path relative to baseDir. For example, baseDir /s/app/enroll
            // and file /s/app/enroll/u1/a.skb give the key u1/a.skb.
            uploadFileThenDelete(s3.setUploader(baseDir.toURI().relativize(file.toURI()).getPath(), file), file, callback);
        }
        // Reached only when the loop ends without a stop. A stopped pass returns first and leaves
        // any empty folders for later.
        cleanUpDir(baseDir);
    }

    /**
     * An app's folder holds the enrollments under the enroll bucket's name (EnrollApi) and the
     * authentication sessions under the auth API's name (ElementFaceAuthActivity); each goes to its
     * bucket.
     */
    private static void uploadDirAll(File dir, S3ClientBuilder s3, SyncTerminator terminator) {
        // Each row holds a folder name and a bucket. The enroll folder carries the enroll bucket's
        // own name, while auth sessions sit under API_AUTH.
        final String[][] foldersAndBuckets = {
                {CameraInternal.getEnrollBucket(), CameraInternal.getEnrollBucket()},
                {BaseCameraActivity.API_AUTH, CameraInternal.getAuthBucket()}};
        for (String[] folderAndBucket : foldersAndBuckets) {
            // An unset enroll bucket gives a null folder name, and that row is skipped.
            final File folder = folderAndBucket[0] == null ? null : new File(dir, folderAndBucket[0]);
            if (folder != null && folder.isDirectory()) {
                uploadDir(s3.setBucket(folderAndBucket[1]), folder, null, terminator);
            }
        }
    }

    /**
     * The builder already holds the file's key and bucket.
     */
    static void uploadFileThenDelete(S3ClientBuilder s3, File file, FileUploadedCallback callback) {
        // On failure the file stays on disk. Only a FileUploadedCallback2 hears of failures; a
        // plain callback is told of successes only.
        final S3TransferReceipt receipt = s3.doUpload();
        if (receipt.isSuccessful()) {
            FileUtils.deleteFile(file);
            if (callback != null) {
                callback.onFileUploaded(file.getName());
            }
        } else {
            LOGGER.error("upload {} to {}: {}", s3.key, s3.bucket, receipt.result);
            if (callback instanceof FileUploadedCallback2) {
                ((FileUploadedCallback2) callback).onFailed(file.getName(), s3.contentType);
            }
        }
    }

    private static void write(List<Map<String, String>> maps) {
        // The merged file is named with the current time in milliseconds plus the LGS extension.
        final File file = new File(DiskUtils.Dir.LGS.getDir(), System.currentTimeMillis() + FileExt.LGS.ext);
        IOUtils.write(new Gson().toJson(maps).getBytes(StandardCharsets.UTF_8), file);
    }

    /**
     * Extends the success callback with a failure notice that carries the file name and the
     * builder's content type.
     */
    interface FileUploadedCallback2 extends CloudUtils.FileUploadedCallback {
        void onFailed(String fileName, String fileType);
    }

    interface FileUploadedCallback {
        void onFileUploaded(String fileName);
    }

    /**
     * exec polls isStopped between uploads and uses getApplicationContext for preferences and
     * device info.
     */
    interface SyncTerminator {
        boolean isStopped();
        Context getApplicationContext();
    }

}
