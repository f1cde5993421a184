/*
 * Resolves directories under the external storage root, creating any that are missing through
 * FileUtils.getDir. It also reports free space for a path, as a percentage or in megabytes, using
 * StatFs. The low-space check measures the data directory.
 */
package com.ralrevan.common.io;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.io.File;

public class StorageUtils {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static File getDirOnDisk(String dirName) {
        return FileUtils.getDir(getDiskRootDir(), dirName);
    }

    /**
     * Each name is nested under the one before it, so ("app", "logs") gives root/app/logs.
     */
    public static File getDirOnDisk(String... dirNames) {
        File outDir = getDiskRootDir();
        for (String s : dirNames) {
            outDir = FileUtils.getDir(outDir, s);
        }
        return outDir;
    }

    public static File getDiskRootDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static float getSpacePercentage(String path) {
        LOGGER.debug("getSpaceInMb: {}", path);
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        StatFs stat = new StatFs(path);
        // A volume with no blocks returns -1 instead of dividing by zero.
        if (stat.getBlockCount() == 0) {
            return -1;
        }
        // percentage of available blocks
        return 100f * stat.getAvailableBlocks() / stat.getBlockCount();
    }

    public static boolean isLowDiskSpace(int limitMb) {
        // The test uses <=, so a limit of 100 with exactly 100 MB free counts as low.
        return getDiskSpaceInMb() <= (limitMb);
    }

    public static long getDiskSpaceInMb() {
        return getSpaceInMb(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getSpaceInMb(String path) {
        LOGGER.debug("getSpaceInMb: {}", path);

        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        StatFs stat = new StatFs(path);
        // available space in MB
        return stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024);
    }
}
