/*
 * Creates, copies, counts, lists and deletes files and directory trees on local disk, and builds
 * paths from string parts. Most creating methods go through getDir or getFile, which make a
 * missing directory or empty file before returning it; createNewFile always makes the parent
 * directories first. Failures are logged rather than thrown, and either return false or are simply
 * ignored. The recursive methods (copyDirRecursive, count, deleteDir, getFiles) walk a tree
 * depth-first, calling themselves for each subdirectory.
 */
package com.ralrevan.common.io;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.common.text.ComTextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileUtils {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Copies every file it can; returns false if any of them failed. */
    public static boolean copyDirRecursive(File inputDir, File outDir) {
        LOGGER.debug("copyDir {} -> {}", inputDir.getAbsolutePath(), outDir.getAbsolutePath());

        boolean copied = true;
        for (File f : inputDir.listFiles()) {
            // The output tree keeps the input names, so inputDir/x/y.txt is copied to
            // outDir/x/y.txt.
            String outPath = FileUtils.path(outDir.getAbsolutePath(), f.getName());

            if (f.isDirectory()) {
                File newDir = FileUtils.getDir(outPath);
                // The &= keeps the loop going after a failed subtree and only clears the flag.
                copied &= copyDirRecursive(f, newDir);

            } else {
                File newFile = FileUtils.getFile(outPath);
                copied &= copyFile(f, newFile);
            }
        }
        return copied;
    }

    public static boolean copyFile(File inputFile, File outFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            LOGGER.debug("copyDir {} -> {}", inputFile.getAbsolutePath(), outFile.getAbsolutePath());
            // The empty file is made here so its parent directories exist; opening a
            // FileOutputStream needs the parent to exist.
            if (!outFile.exists()) {
                FileUtils.createNewFile(outFile);
            }
            in = new FileInputStream(inputFile);
            // Opening the stream truncates any existing outFile, so old contents are dropped
            // before the transfer.
            out = new FileOutputStream(outFile);

            inputChannel = in.getChannel();
            outputChannel = out.getChannel();
            // This copies the whole input from position 0 in one call, using the input size
            // measured at this moment.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());


            return true;
        } catch (Exception e) {
            LOGGER.error("FileUtils.copyFile", e);
            return false;
        } finally {

            // Each stream and channel is closed in its own try, so an error while closing one
            // still lets the others be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * With no suffixes, every regular file in the tree is counted. Otherwise a file counts once
     * for each suffix it ends with: with "gz" and ".tar.gz", the file a.tar.gz adds 2.
     */
    public static int count(File inputDir, String... subfix) {
        int count = 0;
        for (File f : inputDir.listFiles()) {
            if (f.isDirectory()) {
                count += count(f, subfix);
            } else {
                if (subfix.length == 0) { // no set subfix
                    ++count;
                } else {
                    for (String s : subfix) {
                        if (f.getName().endsWith(s)) {
                            ++count;
                        }
                    }
                }
            }
        }
        return count;
    }

    private static void createDir(String absPath) {
        File dir = new File(absPath);

        // Because of the ||, mkdirs runs only when the path is missing. A failure is only logged,
        // so callers carry on with a directory that may not exist.
        boolean ok = dir.exists() || dir.mkdirs();
        if (!ok) {
            LOGGER.error("mkdirs failed: {}", absPath);
        }
    }

    public static void createNewFile(File file) {
        String dirPath = getParentDir(file);
        // create parent dir first
        createDir(dirPath);

        try {
            // File.createNewFile returns false when the file already exists, and that case is
            // logged here as a failure too.
            boolean ok = file.createNewFile();
            if (!ok) {
                LOGGER.error("createNewFile failed: {}", file);
            }
        } catch (IOException e) {
            LOGGER.error("createNewFile", e);
        }
    }

    /**
     * clear all and itself
     */
    public static boolean deleteDir(File dir) {
        // The results of deleting the children are ignored. The recheck below decides the result,
        // and it returns false if anything is left in the directory.
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    deleteFile(f);
                }
            }
            if (dir.list().length == 0) {
                return deleteFile(dir);
            }
            return false;
        } else {
            // A plain file is deleted directly. A missing path goes to deleteFile, which logs it
            // and returns false.
            return deleteFile(dir);
        }
    }

    public static boolean deleteFile(File file) {
        // A null or missing file is logged and returns false, and no delete is attempted.
        if (file != null && file.exists()) {
            boolean ok = file.delete();
            if (!ok) {
                LOGGER.error("deleteFile failed: {}", file.getAbsolutePath());
            }

            return ok;
        } else {
            LOGGER.error("delete error: {}", file);
            return false;
        }
    }

    public static File getDir(File dir) {
        if (!dir.exists()) {
            createDir(dir.getAbsolutePath());
        }
        return dir;
    }

    public static File getDir(File root, String dirName) {
        File dir = new File(root, dirName);
        return getDir(dir);
    }

    /**
     * Each non-null name is nested under the one before it and created if missing. For example,
     * (root, "a", null, "b") gives root/a/b.
     */
    public static File getDir(File parentDir, String... dirNames) {
        File outDir = parentDir;
        for (String s : dirNames) {
            if (s != null) {
                outDir = getDir(new File(outDir, s));
            }
        }
        return outDir;
    }

    public static File getDir(String absPath) {
        return getDir(new File(absPath));
    }

    public static File getFile(File dir, String file) {
        File f = new File(dir, file);
        if (!f.exists()) {
            createNewFile(f);
        }
        return f;
    }

    public static File getFile(String file) {
        File f = new File(file);
        if (!f.exists()) {
            createNewFile(f);
        }
        return f;
    }

    public static void getFiles(File parentDir, List<File> files) {
        LOGGER.debug("get in {}", parentDir.getAbsolutePath());

        // The names come from list(), so getFile normally only wraps entries that already exist.
        // Only non-directory files are appended to the caller's list.
        String[] dirs = parentDir.list();
        for (String s : dirs) {

            File f = getFile(parentDir, s);
            if (f.isDirectory()) {
                getFiles(f, files);
            } else {
                LOGGER.debug("get {}", f.getAbsolutePath());
                files.add(f);
            }
        }
    }

    public static String getParentDir(File s) {
        String dirPath = s.getAbsolutePath();
        // This cuts at the last separator of the absolute path, so /sdcard/a/b.txt gives
        // /sdcard/a.
        dirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separator));

        return dirPath;
    }

    public static String path(String... strings) {
        return ComTextUtils.merge(File.separator, strings);
    }

    /**
     * Unlike getFile and getDir, this builds the File object without creating anything on disk.
     */
    public static File peek(String... strings) {
        String file = path(strings);
        return new File(file);
    }

}
