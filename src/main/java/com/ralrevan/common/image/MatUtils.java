package com.ralrevan.common.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Static helpers over OpenCV Mats. Unless noted, the input is left untouched and a new Mat is
 * returned, which the caller must release.
 */
public class MatUtils {
    /**
     * @param input Mat
     * @return data array of Mat
     */
    public static byte[] getData(Mat input) {
        // The buffer holds one byte per channel element, so the Mat must be 8-bit. For example,
        // 640x480 RGBA needs 640*480*4 = 1,228,800 bytes.
        final long total = input.total();
        final int channels = input.channels();
        final byte[] data = new byte[(int) (total * channels)];
        input.get(0, 0, data);
        return data;
    }

    public static boolean isLandscape(Mat mat) {
        // A square Mat is neither landscape nor portrait.
        return mat.cols() > mat.rows();
    }

    public static boolean isPortrait(Mat mat) {
        return mat.cols() < mat.rows();
    }

    public static byte[] getJpgData(Mat mat) {
        MatOfByte data = new MatOfByte();
        // The image is encoded at the library's default JPEG quality.
        Imgcodecs.imencode(".jpg", mat, data);
        return data.toArray();
    }

    public static byte[] getJpgData(Mat mat, int quality) {
        MatOfByte data = new MatOfByte();
        // Parameters are key/value pairs, and JPEG quality runs from 0 to 100.
        MatOfInt param = new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality);
        Imgcodecs.imencode(".jpg", mat, data, param);
        return data.toArray();
    }

    /**
     * @param input Mat (not change) RGB/RGBA
     * @return output Mat gray
     */
    public static Mat grayscale(Mat input) {
        final Mat output = new Mat(input.rows(), input.cols(), CvType.CV_8UC1);
        Imgproc.cvtColor(input, output, Imgproc.COLOR_RGBA2GRAY);
        return output;
    }

    /**
     * @param cameraData jpeg encoded data
     * @return decoded color Mat
     */
    public static Mat jpeg2Mat(byte[] cameraData) {
        // imdecode takes a Mat, so the encoded bytes are wrapped in a 1xN single-channel row.
        Mat row = new Mat(1, cameraData.length, CvType.CV_8UC1);
        row.put(0, 0, cameraData);
        // The decoded image does not share the row's memory, so the row can be released straight
        // away. IMREAD_COLOR yields 3-channel BGR.
        Mat image = Imgcodecs.imdecode(row, Imgcodecs.IMREAD_COLOR);
        row.release();
        return image;
    }

    /**
     * Vertical mirror
     * @param input Mat (not change)
     * @return output Mat
     */
    public static Mat mirror(Mat input) {
        final Mat output = new Mat();
        // Flip code 0 flips around the x-axis, so the top and bottom rows swap.
        Core.flip(input, output, 0);
        return output;
    }

    /**
     * @param input Mat (not change)
     * @return Output Mat RGB -> BGR/ BGR -> RGB
     */
    public static Mat swapRB(Mat input) {
        final Mat output = new Mat();
        final List<Mat> planes = new ArrayList<>(3);
        Core.split(input, planes);
        // Only 3-channel inputs are swapped. Any other channel count returns an empty Mat.
        if (planes.size() == 3) {
            Mat temp = planes.get(0);
            planes.set(0, planes.get(2));
            planes.set(2, temp);
            Core.merge(planes, output);
        }
        return output;
    }

    /**
     * Overlay small image to bigger mat
     * @param bigger image
     * @param smaller image to overlay on bigger image
     */
    public static Mat overlay(Mat bigger, Mat smaller, int x, int y) {
        // copy the smaller image into the bigger image at row x, column y
        final Mat sub = bigger.submat(x, x + smaller.rows(), y, y + smaller.cols());
        // submat shares memory with bigger, so the copy writes into bigger in place. smaller must
        // fit within bigger's bounds.
        smaller.copyTo(sub);
        return bigger;
    }

    /**
     * Releases the input image.
     * @return gaussian blur Mat
     */
    public static Mat blur(Mat image, int blurSize) {
        Mat result = new Mat(image.rows(), image.cols(), image.channels());
        // With sigma fixed at 4.0, blurSize must be odd and positive.
        Imgproc.GaussianBlur(image, result, new Size(blurSize, blurSize), 4.0f);

        // The caller must not use image after this call.
        image.release();
        return result;
    }

    /**
     * Each pass widens the kernel by 2, which keeps odd sizes odd. For example, blurSize 5 with
     * level 3 gives kernels 5, 7 and 9. level must be zero or positive. At 0, the input itself is
     * returned and is not released.
     */
    public static Mat blur(Mat input, int blurSize, int level) {
        if (level == 0) {
            return input;
        }
        input = blur(input, blurSize);
        input = blur(input, blurSize + 2, level - 1);
        return input;
    }

    /**
     * Convert from original Bitmap to RGBA Mat
     */
    public static Mat bitmapToMat(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Mat mat = new Mat(width, height, CvType.CV_8UC1);
        // This call reallocates mat as 8-bit RGBA at the bitmap's size. false keeps alpha
        // premultiplied as stored.
        Utils.bitmapToMat(bitmap, mat, false);
        return mat;
    }

    public static Mat rotate90(Mat input) {
        final Mat output = new Mat();
        // Transposing and then flipping around the y-axis rotates clockwise, so a 2x3 Mat becomes
        // 3x2.
        Core.flip(input.t(), output, 1);
        return output;
    }

    public static Mat rotateM90(Mat input) {
        final Mat output = new Mat();
        // Transposing and then flipping around the x-axis rotates counterclockwise.
        Core.flip(input.t(), output, 0);
        return output;
    }

    public static Mat rotate180(Mat input) {
        final Mat output = new Mat();
        // Flip code -1 flips both axes, which equals a 180-degree rotation.
        Core.flip(input, output, -1);
        return output;
    }
}
