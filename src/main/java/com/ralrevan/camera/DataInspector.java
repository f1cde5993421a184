/*
 * Reports counts and capacity of the SDK's stored data: users from the content provider, sessions
 * from the session store, files on disk, and free storage. Disk counts use the draft or storage
 * directory joined with CameraInternal.APP_ID, so they depend on CameraInternal.init having set
 * APP_ID. Capacity counts divide free megabytes by a fixed size per item.
 */
package com.ralrevan.camera;

import android.content.Context;

import com.ralrevan.common.io.FileUtils;
import com.ralrevan.common.io.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class providing an interface to the data managed by the SDK<br/>
 * <ul>
 * <li>How many user sessions exist?
 * </ul>
 */
public class DataInspector {
    /**
     * Megabytes counted per stored photo and per feature map by the capacity methods.
     */
    private static final float PHOTO_SIZE_IN_MB = 4.096f;
    private static final float T7_SIZE_IN_MB = 0.300f;

    private final Context context;
    private final SessionDataStore sessionStore;
    private final ServiceDataStore serviceDataStore;

    public DataInspector(Context context) {
        this.context = context;
        sessionStore = new SessionDataStore(context);
        serviceDataStore = new ServiceDataStore(context);
    }

    /**
     * Recurses into subfolders and returns bare names without paths, so equal names in different
     * folders appear more than once. A missing or unreadable folder yields an empty list.
     */
    private List<String> listFileNames(File folder) {
        String[] children = folder.list();

        List<String> names = new ArrayList<>();
        if (children != null) {
            for (String child : children) {
                File childFile = FileUtils.getFile(folder, child);
                if (childFile.isDirectory()) {
                    names.addAll(listFileNames(childFile));
                } else {
                    names.add(child);
                }
            }
        }

        return names;
    }

    /**
     * Returns how many Users are available within the SDK
     *
     * @return user count
     */
    public int getDownloadedUserCount() {
        // Counts only the current app's users.
        return ProviderUtil.getUsers(context, CameraInternal.APP_ID, null).size();
    }

    public List<String> getFileNameList(boolean isDraft) {
        DiskUtils.Dir dir = isDraft ? DiskUtils.Dir.DRAFT : DiskUtils.Dir.STORAGE;
        return listFileNames(FileUtils.getDir(dir.getDir() + "/" + CameraInternal.APP_ID));
    }

    /**
     * @return number of user feature map capacity
     */
    public int getFreeSpaceInFeatureMapCount() {
        // For example, 1 MB free gives 1 / 0.3 = 3.33, which the cast truncates to 3.
        return (int) (StorageUtils.getDiskSpaceInMb() / T7_SIZE_IN_MB);
    }

    /**
     * @return number of photos storage capacity
     */
    public int getFreeSpaceInPhotoCount() {
        // For example, 10 MB free gives 10 / 4.096 = 2.44, which is truncated to 2.
        return (int) (StorageUtils.getDiskSpaceInMb() / PHOTO_SIZE_IN_MB);
    }

    public int getNumberOfFeatureMapsOnDisk(boolean isDraft) {
        final DiskUtils.Dir dir = isDraft ? DiskUtils.Dir.DRAFT : DiskUtils.Dir.STORAGE;
        return FileUtils.count(FileUtils.getDir(dir.getDir() + "/" + CameraInternal.APP_ID), FileExt.T7.ext);
    }

    public int getNumberOfModelsInSdkUsers(boolean shouldLoadMap) {
        int counter = 0;

        for (SdkUser sdkUser : ProviderUtil.getSdkUsers(context, (String) null)) {
            // A user with two keys carrying the user-local-bin-path prefix counts twice.
            for (String key : sdkUser.getInternalFlagKeys()) {
                if (key.startsWith("user-local-bin-path")) {
                    counter++;
                }
            }
        }

        return counter;
    }

    public int getNumberOfModelsOnDisk(boolean isDraft) {
        final DiskUtils.Dir dir = isDraft ? DiskUtils.Dir.DRAFT : DiskUtils.Dir.STORAGE;
        // Models sit one level deeper, in the folder named after the enroll bucket, and are
        // matched by the SKB extension.
        return FileUtils.count(FileUtils.getDir(dir.getDir() + "/" + CameraInternal.APP_ID + "/" + CameraInternal.getEnrollBucket()), FileExt.SKB.ext);
    }

    public int getNumberOfPhotosOnDisk(boolean isDraft) {
        final DiskUtils.Dir dir = isDraft ? DiskUtils.Dir.DRAFT : DiskUtils.Dir.STORAGE;
        return FileUtils.count(FileUtils.getDir(dir.getDir() + "/" + CameraInternal.APP_ID), FileExt.JPG.ext);
    }

    /**
     * @return free space of storage
     */
    public float getPercentFreeSpaceInStorage() {
        return StorageUtils.getSpacePercentage(DiskUtils.Dir.STORAGE.getDir().getAbsolutePath());
    }

    public int getQueuedUserCount() {
        int offlineUserCount = 0;

        // Modalities marked as omitted in the database are skipped. For the rest, the users the
        // service store holds as trained are grouped by app version and summed over every version.
        for (BaseModelMeta meta : CameraInternal.META_MAP.values()) {
            if (SdkUser.isOmittedModalityInDb(meta)) {
                continue;
            }
            Map<String, List<SdkUser>> usersTrained = serviceDataStore.getUsersTrainedByAppVersion(meta);

            for (String appVersion : usersTrained.keySet()) {
                offlineUserCount += usersTrained.get(appVersion).size();
            }
        }
        return offlineUserCount;
    }

    public int getSessionCount() {
        return sessionStore.list().size();
    }

}
