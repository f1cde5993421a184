/*
 * Hosts a full-screen camera capture screen on a fixed layout. Window flags are set before the
 * layout is inflated, subclasses supply the preview through createCamPreview, and they may add
 * views under the root with includeLayout. The preview is started in onResume and torn down in
 * onPause, which also finishes the activity. isCameraReady records whether the preview is running:
 * enableCameraView and reset set it true, and disableCameraView and recapture set it false. The
 * first preview frame reported through onSingleFrame fades out the curtain view and enables the
 * stencil text.
 */
package com.ralrevan.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrevan.common.text.TimeTextUtils;
import com.ralrevan.face_cam.R;

import org.opencv.core.Mat;

/**
 * internal base camera activity
 */
abstract class BaseCameraActivity extends BaseActivity implements
    PreviewFrame.SingleFrameCallback, CamController.PreviewSizeCallback {
  // api
  public static final String API_ENROLL = "enroll";
  public static final String API_AUTH = "auth";
  public static final String API_CAPTURE = "capture";
  public static final String API_IDENTIFY = "identify";
  // intent args
  public static final String EXTRA_ALLOW_SCREENSHOTS = "com.ralrevan.EXTRA_ALLOW_SCREENSHOTS";
  public static final String EXTRA_API = "com.ralrevan.EXTRA_API";
  public static final String EXTRA_MODALITY = "com.ralrevan.EXTRA_MODALITY";
  public static final String EXTRA_RESULTS = "com.ralrevan.EXTRA_RESULTS";
  public static final String EXTRA_USER_APP_ID = "com.ralrevan.EXTRA_USER_APP_ID";
  public static final String EXTRA_ELEMENT_USER_ID = "com.ralrevan.EXTRA_ELEMENT_USER_ID";
  // results
  public static final String USER_VERIFIED = "USER_VERIFIED";
  public static final String USER_NOT_VERIFIED = "USER_NOT_VERIFIED";
  public static final String USER_NOT_ENROLLED = "USER_NOT_ENROLLED";
  public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
  public static final String USER_FAKE = "USER_FAKE";
  public static final String USER_FEATURE_VERSION_MISMATCHED = "USER_FEATURE_VERSION_MISMATCHED";
  public static final String ENROLL_CANCELLED = "ENROLL_CANCELLED";
  public static final String AUTH_CANCELLED = "AUTH_CANCELLED";
  public static final String USER_ENROLLED = "USER_ENROLLED";
  public static final String USER_PROCESSED = "USER_PROCESSED";
  public static final String UNSUPPORTED_MODALITY = "UNSUPPORTED_MODALITY";
  public static final String UNSUPPORTED_API = "UNSUPPORTED_API";
  public static final String UNAUTHORIZED_APP_ID = "UNAUTHORIZED_APP_ID";

  /** camera preview */
  CamPreview camPreview;
  TextView stencilText;

  /**
   * Stamped once when the instance is built, from the current wall-clock time, so a recreated
   * activity gets a new id.
   */
  String taskId = TimeTextUtils.formatTimeSecs(System.currentTimeMillis());
  boolean isCameraReady = false;

  @Override
  protected void attachBaseContext(Context newBase) {
    // An empty forcedLanguage resource keeps the system locale. Any other value replaces the
    // context's locale before the base context is attached, so every later resource lookup uses
    // it.
    String forcedLanguage = newBase.getString(R.string.forcedLanguage);
    if (!TextUtils.isEmpty(forcedLanguage)) {
      newBase = setNewLocale(newBase, forcedLanguage);
    }
    super.attachBaseContext(newBase);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_element_camera;
  }

  @Override
  public final void setContentView(int layoutResID) {
    // Subclasses cannot swap the layout. The only inflation goes through super.setContentView in
    // onCreate using getLayoutResId, and extra views come from includeLayout.
    throw new UnsupportedOperationException("custom layout is not supported");
  }

  @Override
  public final void setContentView(View view) {
    throw new UnsupportedOperationException("custom layout is not supported");
  }

  @Override
  public final void setContentView(View view, ViewGroup.LayoutParams params) {
    throw new UnsupportedOperationException("custom layout is not supported");
  }

  public final Activity getActivity() {
    return this;
  }

  protected void includeLayout(int childLayoutId) {
    // inflate a child layout, this is based on the mechanism of <include></include> tag
    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater == null) {
      LOGGER.error("includeLayout error - null inflater");
      return;
    }
    // find root view, the child is added to "elementCameraRoot"
    ViewGroup parent = findViewById(R.id.elementCameraRoot);
    if (parent == null) {
      LOGGER.error("includeLayout error - unable to find R.id.elementCameraRoot");
      return;
    }
    // With no parent passed, the child root's layout_ attributes are ignored and addView gives it
    // default parameters. Each failure above is logged and leaves the root unchanged.
    View view = inflater.inflate(childLayoutId, null);
    if (view == null) {
      LOGGER.error("includeLayout error - invalid childLayoutId: {}", childLayoutId);
      return;
    }
    parent.addView(view);
  }

  abstract CamPreview createCamPreview();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // keep screen on
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // always make the notification bar(status bar) invisible, this will prevent from blocking the preview frame
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // block screenshots unless they are allowed
    final boolean allowsScreenshot = getIntent().getBooleanExtra(EXTRA_ALLOW_SCREENSHOTS, false);
    // The extra defaults to false, so FLAG_SECURE is set unless the caller passes
    // EXTRA_ALLOW_SCREENSHOTS as true.
    if (!allowsScreenshot) {
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    }
    // Window flags are applied before the layout is set. The preview is created only after the
    // layout exists, and then this activity is registered for preview-size callbacks.
    super.onCreate(savedInstanceState);
    super.setContentView(getLayoutResId());
    stencilText = findViewById(R.id.stencilText);
    // Stays disabled until onSingleFrame reports the first frame.
    stencilText.setEnabled(false);
    camPreview = createCamPreview();
    camPreview.addPreviewSizeCallback(this);
  }

  void disableCameraView() {
    LOGGER.debug("pausing cam view");
    camPreview.onPause();
    isCameraReady = false;
  }

  void enableCameraView() {
    LOGGER.debug("resuming cam view");
    camPreview.onResume();
    isCameraReady = true;
  }

  protected void takePicture() {
    camPreview.takePicturePressed();
  }

  /**
   * Restarts the preview and marks the camera ready; onResume and the delayed step of recapture
   * both call it.
   */
  protected void reset() {
    camPreview.startCameraPreview();
    isCameraReady = true;
  }

  /**
   * Any pause ends the activity, so a capture session never survives backgrounding, and a
   * pending recapture is dropped. The isFinishing check avoids a second finish() after one
   * already in progress.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    disableCameraView();
    if (!isFinishing()) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    reset();
    enableCameraView();
    // The frame callback is attached last, after the preview has been restarted and resumed.
    camPreview.setSingleFrameCallback(this);
  }

  @Override
  public void onSingleFrame(Mat preview) {
    // runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
    // so the animation and the view state change always happen on the main thread.
    runOnUiThread(new Runnable() {
      public void run() {
        findViewById(R.id.curtain).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out));
        stencilText.setEnabled(true);
      }
    });
  }

  @Override
  public void onPreviewSize(int previewWidth, int previewHeight) {
    // do nothing
  }

  void drawPreviewRect(Rect detectionRect) {
    // do nothing
  }

  /**
   * Marks the camera not ready at once, then after the given delay restarts the preview through
   * reset and resumes it. An exception from resumePreview is printed and swallowed, so the delayed
   * runnable does not throw.
   */
  protected final void recapture(long delay) {
    isCameraReady = false;
    LOGGER.debug("recapture: {}", delay);
    handle(delay, new Runnable() {
      @Override
      public void run() {
        reset();
        try {
          camPreview.resumePreview();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }
}
