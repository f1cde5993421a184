/*
 * Loads bundled data in three ways: as bytes from an Android raw resource, as bytes from a
 * classpath resource, or as a Bitmap decoded from a drawable resource. The bitmap can be
 * transformed by a Matrix. Both byte readers pass the opened stream to
 * ComIOUtils.getDataFromInputStream. Errors are caught and logged: the byte readers then return an
 * empty array, and readBitmap returns null.
 */
package com.ralrevan.common.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ralrevan.common.bytes.ComIOUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

import java.io.InputStream;

public class ResourceIOUtils {
    private static Logger LOGGER = LogUtils.getLogger();

    /**
     * @param context  object
     * @param resource id
     * @return byte array
     */
    public static byte[] readRawResource(Context context, final int resource) {
        try {
            final InputStream is = context.getResources().openRawResource(resource);
            return ComIOUtils.getDataFromInputStream(is);
        } catch (Exception e) {
            LOGGER.error("readRawResource", e);
        }
        // An empty array, not null, marks failure, so callers can test the length.
        return new byte[0];
    }

    /**
     * @param context  object
     * @param resource id
     * @return bitmap, or null on error
     */
    public static Bitmap readBitmap(Context context, final int resource, Matrix matrix) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off inScaled keeps the decoded bitmap at the resource's own pixel size
            // instead of scaling it for screen density.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);

            // The matrix must not be null. An identity matrix returns the decoded bitmap as it is,
            // with no transformed copy made.
            if (matrix.isIdentity()) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            LOGGER.error("readBitmap", e);
        }
        return null;
    }

    /**
     * @param path path to resource in jar
     * @return byte array
     */
    public static byte[] readResource(String path) {
        try {
            // The path is resolved by the class loader of this class, so it is relative to the
            // classpath root.
            final InputStream is = ResourceIOUtils.class.getClassLoader().getResourceAsStream(path);
            return ComIOUtils.getDataFromInputStream(is);
        } catch (Exception e) {
            LOGGER.error("readResource", e);
        }
        return new byte[0];
    }
}
