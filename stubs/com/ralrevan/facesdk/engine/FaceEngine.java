package com.ralrevan.facesdk.engine;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;

/**
 * Stand-in for the native face engine library behind com.ralrevan.facesdk.FaceRecognition and its
 * seven models (landmark, recognition, gaze, cutout, screen, print, QA), which no package serves.
 * It computes every figure from the image it is given, with OpenCV from org.openpnp:opencv:
 * <ul>
 * <li>detection: OpenCV's frontal-face Haar cascade (Debian's opencv-data, or the file the system
 * property facesdk.cascade names); the largest face found wins;</li>
 * <li>features: the inner face (a square 0.74 of the face box wide, centred on it across and 0.22
 * of its width below the eye windows' middle; not placed by the pupils, which move with the gaze),
 * scaled to 16x16 grey levels and histogram-equalized, then mean-centred and scaled to unit length
 * (256 values), so the cosine of two vectors is the correlation of the two faces' grey levels. The
 * same face scores about 0.8 or more wherever its eyes look, other faces far less;</li>
 * <li>landmarks and gaze: in each eye window of the face box the darkest blob is taken as the pupil;
 * gaze X and Y are its place across the window (0 left/top, 1 right/bottom), averaged over both
 * eyes, in image coordinates; head pose is the roll of the line through both pupils, in degrees;</li>
 * <li>cutout: share of edge pixels (Canny) on the band just outside the face box, where the rim of
 * a cut-out photo would run; the score is 1 - 2 x that share;</li>
 * <li>screen: the finest detail (grey level less its 3x3 blur) against the face's contrast, which a
 * screen's pixel grid and moire raise; the score is 1 - 2 x that ratio;</li>
 * <li>print: the tonal range of the face (5th to 95th percentile of grey levels over 255), which a
 * printed photo compresses; the score is that range / 0.3;</li>
 * <li>blur and QA: the variance of the Laplacian of the face, and var / (var + 100).</li>
 * </ul>
 * Every score is clamped to [0, 1], where 1 means a live face.
 */
public final class FaceEngine {

    /** Debian's opencv-data ships the cascade here */
    private static final String DEFAULT_CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    private static final int FEATURE_SIDE = 16;

    private static boolean sLoaded;

    private final CascadeClassifier cascade;

    /** What the engine found on one image; the box is null when no face was found. */
    public static final class Analysis {
        public Rect face;
        public float[] features;
        public Point[] pupils;
        public float gazeX = -1, gazeY = -1, headPose;
        public float cutout = -1, screen = -1, print = -1, quality = -1, blur;
    }

    /** Loads OpenCV's native library once (the openpnp jar ships it for x86-64 and ARMv8 Linux). */
    public static synchronized void loadLibrary() {
        if (!sLoaded) {
            nu.pattern.OpenCV.loadLocally();
            sLoaded = true;
        }
    }

    public FaceEngine() {
        loadLibrary();
        final String path = System.getProperty("facesdk.cascade", DEFAULT_CASCADE);
        if (!new File(path).isFile()) {
            throw new IllegalStateException("no face cascade at " + path + " (install opencv-data or set -Dfacesdk.cascade)");
        }
        cascade = new CascadeClassifier(path);
        if (cascade.empty()) {
            throw new IllegalStateException("cannot read face cascade " + path);
        }
    }

    /**
     * @param image    a grey, BGR or RGBA frame
     * @param features compute the feature vector
     * @param liveness compute the cutout, screen, print and gaze figures
     */
    public Analysis analyze(final Mat image, final boolean features, final boolean liveness) {
        return analyze(image, features, liveness, true);
    }

    /**
     * @param gaze find the pupils (landmarks, gaze, head pose); with neither features, liveness nor
     *             gaze only the face box is found (no quality, blur or pupils), as a detection needs
     */
    public synchronized Analysis analyze(final Mat image, final boolean features, final boolean liveness, final boolean gaze) {
        final Analysis result = new Analysis();
        if (image == null || image.empty()) {
            return result;
        }
        final Mat gray = toGray(image);
        final MatOfRect faces = new MatOfRect();
        final int minSide = Math.max(24, Math.min(gray.cols(), gray.rows()) / 10);
        cascade.detectMultiScale(gray, faces, 1.1, 3, 0, new Size(minSide, minSide), new Size());
        for (Rect r : faces.toArray()) {
            if (result.face == null || r.area() > result.face.area()) {
                result.face = r;
            }
        }
        if (result.face != null) {
            final Mat face = gray.submat(result.face);
            if (features || liveness || gaze) {
                measureQuality(face, result);
                findPupils(gray, result);
            }
            if (features) {
                result.features = features(gray, result);
            }
            if (liveness) {
                result.cutout = clamp(1 - 2 * edgeShareAround(gray, result.face));
                result.screen = clamp(1 - 2 * fineDetailRatio(face));
                result.print = clamp(tonalRange(face) / 0.3f);
            }
        }
        return result;
    }

    private static Mat toGray(final Mat image) {
        if (image.channels() == 1) {
            return image;
        }
        final Mat gray = new Mat();
        Imgproc.cvtColor(image, gray, image.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY);
        return gray;
    }

    private static float[] features(final Mat gray, final Analysis found) {
        // placed by the face box's eye windows, not by the pupils, which move with the gaze
        final Rect f = found.face;
        final double side = 0.74 * f.width, scale = FEATURE_SIDE / side;
        final double cx = f.x + 0.5 * f.width, cy = f.y + 0.39 * f.height + 0.3 * side;
        final Mat fit = new Mat(2, 3, CvType.CV_64F);
        fit.put(0, 0, scale, 0, FEATURE_SIDE / 2.0 - scale * cx, 0, scale, FEATURE_SIDE / 2.0 - scale * cy);
        final Mat small = new Mat();
        Imgproc.warpAffine(gray, small, fit, new Size(FEATURE_SIDE, FEATURE_SIDE), Imgproc.INTER_AREA, Core.BORDER_REPLICATE);
        Imgproc.equalizeHist(small, small);
        final float[] v = new float[FEATURE_SIDE * FEATURE_SIDE];
        final byte[] px = new byte[v.length];
        small.get(0, 0, px);
        double mean = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = px[i] & 0xff;
            mean += v[i];
        }
        mean /= v.length;
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length && norm > 0; i++) {
            v[i] /= norm;
        }
        return v;
    }

    private static void measureQuality(final Mat face, final Analysis result) {
        final Mat lap = new Mat();
        Imgproc.Laplacian(face, lap, CvType.CV_64F);
        final MatOfDouble mean = new MatOfDouble(), dev = new MatOfDouble();
        Core.meanStdDev(lap, mean, dev);
        final double var = dev.get(0, 0)[0] * dev.get(0, 0)[0];
        result.blur = (float) var;
        result.quality = (float) (var / (var + 100));
    }

    /** Darkest blob in each eye window of the face box, as the pupils; sets gaze and head pose. */
    private static void findPupils(final Mat gray, final Analysis result) {
        final Rect f = result.face;
        final double[][] windows = {{0.18, 0.45}, {0.55, 0.82}};
        final Point[] pupils = new Point[2];
        double gx = 0, gy = 0;
        for (int i = 0; i < 2; i++) {
            final Rect w = new Rect((int) (f.x + windows[i][0] * f.width), (int) (f.y + 0.31 * f.height),
                    (int) ((windows[i][1] - windows[i][0]) * f.width), (int) (0.16 * f.height));
            final Mat eye = new Mat();
            Imgproc.GaussianBlur(gray.submat(w), eye, new Size(5, 5), 0);
            final MatOfDouble mean = new MatOfDouble(), dev = new MatOfDouble();
            Core.meanStdDev(eye, mean, dev);
            if (dev.get(0, 0)[0] < 8) {
                return;
            }
            final double min = Core.minMaxLoc(eye).minVal;
            final Mat dark = new Mat();
            Imgproc.threshold(eye, dark, min + 15, 255, Imgproc.THRESH_BINARY_INV);
            final Moments m = Imgproc.moments(dark, true);
            final double cx = m.m10 / m.m00, cy = m.m01 / m.m00;
            pupils[i] = new Point(w.x + cx, w.y + cy);
            gx += cx / w.width / 2;
            gy += cy / w.height / 2;
        }
        result.pupils = pupils;
        result.gazeX = (float) gx;
        result.gazeY = (float) gy;
        result.headPose = (float) Math.toDegrees(Math.atan2(pupils[1].y - pupils[0].y, pupils[1].x - pupils[0].x));
    }

    private static float edgeShareAround(final Mat gray, final Rect f) {
        final Rect outer = new Rect(new Point(Math.max(0, f.x - f.width * 0.2), Math.max(0, f.y - f.height * 0.2)),
                new Point(Math.min(gray.cols(), f.br().x + f.width * 0.2), Math.min(gray.rows(), f.br().y + f.height * 0.2)));
        final Rect inner = new Rect((int) (f.x - f.width * 0.05), (int) (f.y - f.height * 0.05),
                (int) (f.width * 1.1), (int) (f.height * 1.1));
        final Mat edges = new Mat();
        Imgproc.Canny(gray.submat(outer), edges, 50, 150);
        final Mat band = Mat.ones(edges.size(), CvType.CV_8U);
        Imgproc.rectangle(band, new Point(inner.x - outer.x, inner.y - outer.y),
                new Point(inner.br().x - outer.x, inner.br().y - outer.y), new Scalar(0), -1);
        final int bandPixels = Core.countNonZero(band);
        if (bandPixels == 0) {
            return 0;
        }
        final Mat onBand = new Mat();
        Core.bitwise_and(edges, edges, onBand, band);
        return Core.countNonZero(onBand) / (float) bandPixels;
    }

    private static float fineDetailRatio(final Mat face) {
        final Mat blurred = new Mat(), detail = new Mat();
        Imgproc.blur(face, blurred, new Size(3, 3));
        Core.absdiff(face, blurred, detail);
        final MatOfDouble mean = new MatOfDouble(), dev = new MatOfDouble();
        Core.meanStdDev(face, mean, dev);
        return (float) (Core.mean(detail).val[0] / (dev.get(0, 0)[0] + 1));
    }

    private static float tonalRange(final Mat face) {
        final int[] histogram = new int[256];
        final byte[] px = new byte[(int) face.total()];
        final Mat copy = face.clone();
        copy.get(0, 0, px);
        for (byte p : px) {
            histogram[p & 0xff]++;
        }
        int low = -1, high = 0, seen = 0;
        for (int g = 0; g < 256; g++) {
            seen += histogram[g];
            if (low < 0 && seen >= px.length * 0.05) {
                low = g;
            }
            if (seen <= px.length * 0.95) {
                high = g;
            }
        }
        return Math.max(0, high - low) / 255f;
    }

    private static float clamp(final float v) {
        return Math.max(0, Math.min(1, v));
    }
}
