/*
 * Specialises the camera activity for face capture: intent extras pick a face mode, which in turn
 * picks the UI delegate, the face controller and the enroll image limit. The ApiController from
 * createApiController must exist before super.onCreate, since the controller choice reads its api
 * field. It is also told when the activity resumes and finishes. Once the preview size is known, a
 * centred detection rectangle is computed on the main thread and handed to the preview,
 * drawPreviewRect and the UI delegate.
 */
package com.ralrevan.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.common.text.ComTextUtils;
import com.ralrevan.face.BuildConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

abstract class BaseFaceActivity extends FDActivity {
  public static final String EXTRA_TUTORIAL = "com.ralrevan.EXTRA_TUTORIAL";
  public static final String EXTRA_SECONDARY_TUTORIAL = "com.ralrevan.EXTRA_SECONDARY_TUTORIAL";
  public static final String EXTRA_UI_DELEGATE = "com.ralrevan.EXTRA_UI_DELEGATE";
  // unknown modes fall back to the original mode
  public static final String EXTRA_FACE_MODE = "com.ralrevan.EXTRA_FACE_MODE";

  /** liveness detection runs in the Gaze Mode */
  public static final String EXTRA_LIVENESS_DETECTION = "com.ralrevan.EXTRA_LIVENESS_DETECTION";

  /**
   * update the report version to indicate the change has been made to the report
   */
  private static final String REPORT_VERSION = "face.20190403";

  static final Logger LOGGER = LogUtils.getLogger();

  /**
   * Returns a new mutable map on each call, seeded with the threshold, report version and model
   * info, so callers can add entries without touching other reports.
   */
  static Map<String, Object> getNewFaceReport() {
    final HashMap<String, Object> faceReport = new HashMap<>();
    faceReport.put("threshold", FaceInternal.VERIFICATION_THRESHOLD);
    faceReport.put("ver", REPORT_VERSION);
    faceReport.put("models", BuildConfig.FACE_INFO);
    return faceReport;
  }

  /** finish callbacks for app developers */
  ApiController apiController;

  /** user info for models */
  UserInfo userInfo;

  @Override
  FaceController createFaceController() {
    // Only the enroll api picks an enroll controller; auth, capture, identify and any other value
    // take the second branch. Enrolling in RANGE mode uses FaceEnrollController, since only GAZE
    // has its own enroll case.
    final boolean isEnroll = API_ENROLL.equals(apiController.api);
    if (isEnroll) {
      switch (getMode()) {
        case GAZE:
          return new GazeEnrollController(this, uiDelegate);
        default:
          return new FaceEnrollController(this, uiDelegate, getMaxEnrollImages());
      }
    } else {
      // default/original mode
      switch (getMode()) {
        case GAZE:
          return new GazeController(this, uiDelegate);
        case RANGE:
          return new RangeController(this, uiDelegate);
        default:
          return new FaceAuthController(this, uiDelegate, FaceInternal.MAX_VERIFICATION_ATTEMPTS);
      }
    }
  }

  /**
   * RANGE and ORIGINAL share the default enroll limit; only GAZE uses its own.
   */
  int getMaxEnrollImages() {
    switch (getMode()) {
      case GAZE:
        return FaceInternal.MAX_DEFAULT_GAZE_ENROLL_IMAGES;
      default:
        return FaceInternal.MAX_DEFAULT_ENROLL_IMAGES;
    }
  }

  /** creates the version-specific controller */
  abstract ApiController createApiController();

  @Override
  public void finish() {
    // The api controller is notified before the base finish runs, including the finish triggered
    // from onPause.
    apiController.onActivityFinish(this);
    super.finish();
  }

  @Override
  protected int getLayoutResId() {
    return uiDelegate.getLayoutId();
  }

  public final String getModality() {
    return ElementFaceSDK.sFaceMeta.modality.name();
  }

  FaceMode getMode() {
    // The liveness flag wins over EXTRA_FACE_MODE. Otherwise the mode name is matched ignoring
    // case, so "range" gives RANGE; a missing or unknown value matches nothing and yields
    // ORIGINAL.
    if (getIntent().getBooleanExtra(EXTRA_LIVENESS_DETECTION, false)) {
      return FaceMode.GAZE;
    }
    final String modeText = getIntent().getStringExtra(EXTRA_FACE_MODE);
    for (FaceMode mode : FaceMode.values()) {
      if (mode.name().equalsIgnoreCase(modeText)) {
        return mode;
      }
    }
    return FaceMode.ORIGINAL;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // UI delegate
  /////////////////////////////////////////////////////////////////////////////////////////////////

  private IFaceUiDelegate reflectUiDelegate(String className) {
    IFaceUiDelegate ui = null;
    try {
      // The class needs a public constructor taking a BaseFaceActivity. Any failure, whether the
      // class is absent, the constructor is missing or the instance is not an IFaceUiDelegate, is
      // logged and gives null so the caller can fall back.
      final Class<?> clazz = Class.forName(className);
      Constructor<?> constructor = clazz.getConstructor(BaseFaceActivity.class);
      ui = (IFaceUiDelegate) constructor.newInstance(this);
    } catch (Exception ex) {
      LOGGER.debug("Cannot find {}", className);
    }
    return ui;
  }

  @Override
  void initUiDelegate() {
    final String name = getIntent().getStringExtra(EXTRA_UI_DELEGATE);
    // A blank name or "Flower" asks for the fancy UI; any other name gets the plain delegate of
    // the mode.
    final boolean isFancyUi = "Flower".equals(name) || ComTextUtils.isEmptyOrWhitespace(name);
    switch (getMode()) {
      case GAZE:
        // "FancyUiGaze" may not be present at compile time,
        // so it is loaded by reflection
        if (isFancyUi) {
          uiDelegate = reflectUiDelegate("com.ralrevan.camera.FancyUiGaze");
        }
        if (uiDelegate == null) {
          uiDelegate = new PlainUiGaze(this);
        }
        break;
      case RANGE:
        // no fancy UI for range mode
        uiDelegate = new PlainUiRange(this);
        break;
      default:
        if (isFancyUi) {
          uiDelegate = reflectUiDelegate("com.ralrevan.camera.FancyUiDefault");
        }
        if (uiDelegate == null) {
          uiDelegate = new PlainUiDefault(this);
        }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Created before super.onCreate because createFaceController reads apiController.api.
    // userInfo is copied only after setup.
    apiController = createApiController();
    super.onCreate(savedInstanceState);
    userInfo = apiController.userInfo;
  }

  @Override
  protected void onPause() {
    super.onPause();
    fdController.hideUI(true);
  }

  /** computes the detection bound from the preview size on the main thread */
  @Override
  public void onPreviewSize(final int previewWidth, final int previewHeight) {
    // Posting to a handler on the main looper queues the work there, even when this callback
    // already runs on the main thread.
    final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    mainThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // The box is centred, with each edge half the fraction away from the middle: if wf were
        // 0.5 with previewHeight 480, left and right would be 120 and 360. roundOut widens the box
        // to whole pixels, rounding left and top down and right and bottom up.
        final Range range = Range.NEAR;
        final float wf = range.detectionParams[0], hf = range.detectionParams[1];
        final Rect drawRect = new Rect();
        new RectF(
            previewHeight * (0.5f - wf / 2),
            previewWidth * (0.5f - hf / 2),
            previewHeight * (0.5f + wf / 2),
            previewWidth * (0.5f + hf / 2)
        ).roundOut(drawRect);
        fdCamPreview.translatePreviewRect(drawRect);
        drawPreviewRect(drawRect);
        uiDelegate.onDetectionBoundReady(drawRect);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs after the base resume has restarted the camera preview.
    apiController.onActivityResume(this);
  }
}
