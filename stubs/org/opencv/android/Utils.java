package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android helper class, which the desktop OpenCV jar lacks: only the
 * members the project calls. Converts an ARGB_8888 Bitmap into an RGBA Mat.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        // Other configs are copied to ARGB_8888 here, unlike OpenCV, whose bitmapToMat accepts
        // only ARGB_8888 and RGB_565 and throws for the rest.
        final Bitmap argb = bmp.getConfig() == Bitmap.Config.ARGB_8888 ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, false);
        final int width = argb.getWidth();
        final int height = argb.getHeight();
        final int[] pixels = new int[width * height];
        argb.getPixels(pixels, 0, width, 0, 0, width, height);
        final byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            final int alpha = p >>> 24;
            int red = (p >> 16) & 0xff, green = (p >> 8) & 0xff, blue = p & 0xff;
            if (unPremultiplyAlpha && alpha != 0 && alpha != 255) {
                red = red * 255 / alpha;
                green = green * 255 / alpha;
                blue = blue * 255 / alpha;
            }
            rgba[i * 4] = (byte) red;
            rgba[i * 4 + 1] = (byte) green;
            rgba[i * 4 + 2] = (byte) blue;
            rgba[i * 4 + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
