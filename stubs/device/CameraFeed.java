package device;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the camera device's sensor, not project code. Under Robolectric the camera sees
 * nothing, so a run feeds it image files: nv21() turns an upright image into one preview frame as
 * a front camera mounted at 270 degrees delivers it (NV21, the preview size), and the run passes
 * the bytes to ShadowCamera.invokePreviewCallback.
 */
public final class CameraFeed {

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private CameraFeed() {
    }

    public static byte[] nv21(String imagePath, int width, int height) {
        final Mat image = Imgcodecs.imread(imagePath);
        if (image.empty()) {
            throw new IllegalArgumentException("cannot read " + imagePath);
        }
        // The sensor sees the upright scene a quarter turn clockwise.
        Core.rotate(image, image, Core.ROTATE_90_CLOCKWISE);
        // Centre crop to the preview's aspect ratio, then scale.
        final int cropW = Math.min(image.cols(), image.rows() * width / height);
        final int cropH = Math.min(image.rows(), image.cols() * height / width);
        final Mat frame = new Mat();
        Imgproc.resize(image.submat(new Rect((image.cols() - cropW) / 2, (image.rows() - cropH) / 2, cropW, cropH)),
                frame, new Size(width, height));
        final Mat i420 = new Mat();
        Imgproc.cvtColor(frame, i420, Imgproc.COLOR_BGR2YUV_I420);
        final byte[] yuv = new byte[width * height * 3 / 2];
        i420.get(0, 0, yuv);
        // I420 holds the U plane, then the V plane; NV21 interleaves them, V first.
        final byte[] nv21 = yuv.clone();
        final int ySize = width * height;
        final int quarter = ySize / 4;
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = yuv[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = yuv[ySize + i];
        }
        return nv21;
    }
}
