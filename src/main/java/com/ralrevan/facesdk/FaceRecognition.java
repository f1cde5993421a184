/*
 * Runs a face engine on OpenCV frames and returns one FaceRecResult per call. The path and
 * no-argument constructors call jniInit, which creates the FaceEngine held in the volatile
 * mEngine. The Java exec methods all pass through run, whose three flags pick which analyses get
 * copied into the result. Some exec methods are native and skip run. release, or finalize, clears
 * the engine, and after that every run-based call throws IllegalStateException.
 */
package com.ralrevan.facesdk;

import com.ralrevan.camera.Range;
import com.ralrevan.common.log.Logger;
import com.ralrevan.facesdk.engine.FaceEngine;
import com.whitecryption.jcp.generated.fcam;

import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class FaceRecognition {

  private static final Logger LOGGER = null;
  private static final String FACE_SDK_LIBRARY = null;
  private static final int FAS_ALL = 0;
  private static final int FAS_PASSIVE = 0;
  private static final int FAS_PASSIVE_ONLY = 0;
  private static final int FAS_GAZE = 0;
  private static final int FAS_PRINT = 0;
  private static final int FAS_SCREEN = 0;
  private static final int FAS_CUTOUT = 0;
  private static final int ALL = 0;
  private static final int DETECTION = 0;
  private static final int RECOGNITION = 0;
  private static final int FAST_DETECTION = 0;

  static {
		fcam.initialize();
		__scpClassInit();
  }

  private long mNativeFaceRecContext;
  /** the stand-in engine that jniInit made, in place of the native state */
  private volatile FaceEngine mEngine;

  private String mFaceRecModelPath = "";
  private String mLandMarkPath = "";
  private String mGazeModelPath = "";
  private String mCutoutModelPath = "";
  private String mScreenModelPath = "";
  private String mPrintModelPath = "";
  private String mQAModelPath = "";

  /**
   * The paths are kept in fields and passed on to jniInit, which ignores them here.
   */
  public FaceRecognition(String lm_path, String fr_path, String gaze_path, String cutout_path, String screen_path,
                         String print_path, String qa_path) {
    mFaceRecModelPath = fr_path;
    mLandMarkPath = lm_path;
    mGazeModelPath = gaze_path;
    mCutoutModelPath = cutout_path;
    mScreenModelPath = screen_path;
    mPrintModelPath = print_path;
    mQAModelPath = qa_path;
    jniInit(mLandMarkPath, mFaceRecModelPath, mGazeModelPath, mCutoutModelPath, mScreenModelPath,
        mPrintModelPath, mQAModelPath);
  }

  /**
   * The in-memory models go to the native jniInitMem instead of jniInit.
   */
  public FaceRecognition(byte[] lm_model, byte[] fr_model, byte[] gaze_model, byte[] cutout_model, byte[] screen_model,
                         byte[] print_model, byte[] qa_model) {
    jniInitMem(lm_model, fr_model, gaze_model, cutout_model, screen_model, print_model, qa_model);
  }

  /**
   * The empty-string default paths are passed on.
   */
  public FaceRecognition() {
    jniInit(mLandMarkPath, mFaceRecModelPath, mGazeModelPath, mCutoutModelPath, mScreenModelPath,
        mPrintModelPath, mQAModelPath);
  }

  static void __scpClassInit() {}

  private static synchronized native void jniNativeClassInit();

  private synchronized native int jniInitMem(byte[] lm_model, byte[] fr_model, byte[] gaze_model, byte[] cutout_model,
      byte[] screen_model, byte[] print_model, byte[] qa_model);

  private synchronized int jniInit(String lm_path, String fr_path, String gaze_path, String cutout_path,
                                             String screen_path, String print_path, String qa_path) {
    // Creating the engine is synchronized with jniDeInit, so a create and a clear cannot
    // interleave. The result is always 0.
    mEngine = new FaceEngine();
    return 0;
  }

  public FaceRecResult execDetection(Mat mat, Range orientation) {
    // The flags are, in order, features, anti-spoofing and gaze. With all three false, only the
    // box, head pose, blur, quality score and pupil landmarks are filled. Orientation is ignored.
    return run(mat, false, false, false);
  }

  public FaceRecResult execGaze(Mat mat, Map<String, Object> inputParams, Range orientation) {
    // Gaze only. The input parameters and orientation are ignored.
    return run(mat, false, false, true);
  }

  public FaceRecResult execGazeFas(Mat mat, Map<String, Object> inputParams, Range orientation) {
    // Anti-spoofing scores plus gaze ratios.
    return run(mat, false, true, true);
  }

  public FaceRecResult execFeatures(Mat mat) {
    // Feature vector only, besides the always-filled face fields.
    return run(mat, true, false, false);
  }

  public native FaceRecResult execFASAll(Mat mat, Map<String, Object> inputParams, Range orientation);

  public FaceRecResult execFASPassive(Mat mat, Map<String, Object> inputParams, Range orientation) {
    // The three anti-spoofing scores without gaze.
    return run(mat, false, true, false);
  }

  public native FaceRecResult execFASPassiveOnly(Mat mat, Map<String, Object> inputParams, Range orientation);

  public FaceRecResult execAll(Mat mat, Map<String, Object> inputParams, Range orientation) {
    // All three analyses.
    return run(mat, true, true, true);
  }

  public native FaceRecResult execPrint(Mat mat, Map<String, Object> inputParams, Range orientation);

  public native FaceRecResult execScreen(Mat mat, Map<String, Object> inputParams, Range orientation);

  public FaceRecResult execDetection(Mat mat) {
    return run(mat, false, false, false);
  }

  private synchronized int jniDeInit() {
    // Repeated calls are harmless, since this only clears the field.
    mEngine = null;
    return 0;
  }

  private synchronized native FaceRecResult jniRecognize(String path, int width, int height, float scoreTh,
                                                           float wRatioTh, float hRatioTh, float gazeAngleTh);

  private synchronized native FaceRecResult jniMatRecognizeRGBa(long addr, int colorCode, int type, float scoreTh,
                                                                  float wRatioTh, float hRatioTh, float gazeAngleTh);

  private synchronized native FaceRecResult jniMatRecognizeBGR(long addr, int type, int flag, float scoreTh,
                                                                 float wRatioTh, float hRatioTh, float gazeAngleTh);

  private synchronized native FaceRecResult jniMatFASReflectionBGR(long addr, long refAddr, int type, float scoreTh,
                                                                     float wRatioTh, float hRatioTh);

  @Override
	protected void finalize() throws Throwable {
    // An object that was never released drops its engine when it is collected.
    release();
  }

  public void release() {
    jniDeInit();
  }

  public native FaceRecResult execCutout(Mat mat, Map<String, Object> inputParams, Range orientation);

  /**
   * Runs the engine on one frame and fills a result with what was asked for. The orientation and
   * the input parameters are not used by the stand-in engine.
   */
  private FaceRecResult run(Mat mat, boolean features, boolean antiSpoofing, boolean gaze) {
    // The volatile field is read once, so a release on another thread after the check cannot turn
    // the later use into a NullPointerException.
    final FaceEngine engine = mEngine;
    if (engine == null) {
      throw new IllegalStateException("face engine released");
    }
    final FaceEngine.Analysis found = engine.analyze(mat, features, antiSpoofing, gaze);
    final FaceRecResult result = new FaceRecResult();
    // With no face, the result keeps its defaults: a zero box, so isFaceDetected is false,
    // all-zero features and -1 scores.
    if (found.face == null) {
      return result;
    }
    // The engine's x, y, width and height become left, top, right and bottom: x=10, y=20, w=100,
    // h=120 gives 10, 20, 110, 140.
    result.setFace(found.face.x, found.face.y, found.face.x + found.face.width, found.face.y + found.face.height,
        found.headPose, found.blur);
    result.setQAScore(found.quality);
    if (found.pupils != null) {
      for (Point p : found.pupils) {
        // Pupil centres are rounded to the nearest pixel, with halves going up, so 12.5 becomes
        // 13.
        result.addLandmark((int) Math.round(p.x), (int) Math.round(p.y));
      }
    }
    // The flag is tested first, so found.features is never touched when features were not asked
    // for. Entries past index 255 are refused by setFaceFeatures and dropped.
    for (int i = 0; features && i < found.features.length; i++) {
      result.setFaceFeatures(i, found.features[i]);
    }
    if (antiSpoofing) {
      result.setFASCutout(found.cutout);
      result.setFASScreen(found.screen);
      result.setFASPrint(found.print);
      // The overall liveness is the weakest of the three scores. Cutout 0.9, screen 0.7 and print
      // 0.6 give 0.6, so one low score is enough to mark the face as not real.
      result.setRealFace(Math.min(found.cutout, Math.min(found.screen, found.print)));
    }
    if (gaze) {
      // Without gaze, both ratios stay -1, and isFASGazeAvailable reports false.
      result.setGazeScreenRatioX(found.gazeX);
      result.setGazeScreenRatioY(found.gazeY);
    }
    return result;
  }

}
