/*
 * Runs the face screens under Robolectric, with CameraDriver installed before each test so the
 * activities read image files as camera frames. Each test builds its screens with Robolectric
 * activity controllers and idles the main looper itself, so posted work, dialogs and animations
 * advance only when the test lets them. The Detector subclass records what the detect screen hands
 * back and then finishes. Separate tests check PreviewFrameWorker's frame order and NV21 colours,
 * the gaze progress dialog, restoring the abort dialog after a restart, and the stencil's drawing.
 */
package com.ralrevan.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The face screens as their activities open them: the liveness UI and its tutorials as the
 * authentication activity picks them from its extras, and the detect activity on camera frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    /** what an app's detect screen is: it takes the captures */
    public static class Detector extends ElementFaceDetectActivity {
        /**
         * Volatile so the test thread sees the values onImageCaptured wrote, whichever thread
         * calls it.
         */
        volatile Capture[] captures;
        volatile String status;

        @Override
        public void onImageCaptured(Capture[] captures, String status) {
            this.captures = captures;
            this.status = status;
            // Finishing the screen is what lets CameraDriver.runUntilFinished return in the detect
            // test.
            finish();
        }
    }

    /** held here: the frame worker holds its callback weakly */
    private PreviewFrameWorker.FrameCallback frameCallback;

    /**
     * Runs before every test, so it is in place before any activity is built.
     */
    @Before
    public void setUp() {
        CameraDriver.install();
    }

    /** the gaze authentication screen's fragments, with the given tutorial flag on (or none) */
    private static FragmentManager openGaze(String tutorialFlag) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElementFaceAuthActivity.class)
                .putExtra(BaseFaceActivity.EXTRA_LIVENESS_DETECTION, true);
        // With a null flag no tutorial extra is set, which is the case that must show neither
        // tutorial.
        if (tutorialFlag != null) {
            intent.putExtra(tutorialFlag, true);
        }
        final ElementFaceAuthActivity activity = Robolectric.buildActivity(ElementFaceAuthActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup, so fragments added that way are
        // in the manager before callers look them up.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.uiDelegate instanceof FancyUiGaze);
        return activity.getSupportFragmentManager();
    }

    @Test
    public void tutorialsShowOnlyWhenTheirFlagIsOn() {
        // Each openGaze call builds a fresh activity, so the three cases share no fragments.
        final FragmentManager none = openGaze(null);
        assertNull(none.findFragmentByTag("tutorial"));
        assertNull(none.findFragmentByTag("IconDialog"));

        assertTrue(openGaze(BaseFaceActivity.EXTRA_TUTORIAL).findFragmentByTag("tutorial") instanceof SelfieMoveTutorial);
        assertNotNull(openGaze(BaseFaceActivity.EXTRA_SECONDARY_TUTORIAL).findFragmentByTag("IconDialog"));
    }

    @Test
    public void detectHandsItsCapturesWithCaptureResultOk() throws InterruptedException {
        final Detector detector = Robolectric.buildActivity(Detector.class).setup().get();
        // getPath turns the test resource into a file path, which is the form CameraDriver takes
        // for a frame.
        final String face = FaceScreensTest.class.getResource("/liveness/ahead.png").getPath();
        CameraDriver.runUntilFinished(detector, List.of(face));
        assertEquals(ElementFaceDetectActivity.CAPTURE_RESULT_OK, detector.status);
        // One image in gives exactly one capture out.
        assertEquals(1, detector.captures.length);
    }

    @Test
    public void previewFramesReachTheCallbackFromTheirOwnBufferInTheirColours() throws InterruptedException {
        // Loads the native OpenCV library before any Mat is made.
        nu.pattern.OpenCV.loadLocally();
        final List<Double> seen = new ArrayList<>();
        frameCallback = frame -> seen.add(frame.gray().get(0, 0)[0]);
        // A 4x2 NV21 frame takes 4 * 2 * 3 / 2 = 12 bytes, which is why each buffer below holds
        // 12.
        final PreviewFrameWorker worker = new PreviewFrameWorker(frameCallback, 4, 2);
        // Three frames with every byte 10, 20 and 30, spaced 200 ms apart so the worker takes each
        // one before the next arrives.
        for (int value = 10; value <= 30; value += 10) {
            Thread.sleep(200);
            final byte[] data = new byte[12];
            Arrays.fill(data, (byte) value);
            worker.onPreviewFrameAvailable(data);
        }
        Thread.sleep(200);
        worker.stop();
        // one frame behind the camera: each frame arrives once the next one is written
        assertEquals(Arrays.asList(10.0, 20.0), seen.subList(1, 3));

        // a red NV21 frame: Y 76, then V 255 and U 85 interleaved
        final byte[] red = new byte[8 * 4 * 3 / 2];
        // The buffer is 8 * 4 * 3 / 2 = 48 bytes: the first 32 are the 8x4 Y plane, and the last
        // 16 are 8 interleaved V,U pairs.
        Arrays.fill(red, 0, 32, (byte) 76);
        for (int i = 32; i < red.length; i += 2) {
            red[i] = (byte) 255;
            red[i + 1] = 85;
        }
        // Six rows of 8 hold the 4 Y rows plus the 2 chroma rows, which is the single-channel
        // layout NV21 uses.
        final Mat yuv = new Mat(6, 8, CvType.CV_8UC1);
        yuv.put(0, 0, red);
        final double[] bgr = new PreviewFrame(yuv, 8, 4).colorBgr().get(1, 1);
        // The result is in BGR order, so red means a high channel 2 and a low channel 0.
        assertTrue(bgr[2] > 200 && bgr[0] < 60);
    }

    @Test
    public void pauseDropsAPendingRecaptureAndTheAbortDialogComesBackAfterARestart() {
        final ActivityController<Detector> paused = Robolectric.buildActivity(Detector.class).setup();
        // The recapture is due 1 s later; the pause comes first, and the 2 s of idling runs past
        // that time, so the camera must still not be ready.
        paused.get().recapture(1000);
        paused.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(paused.get().isCameraReady);

        // shown, then the process ends; the system makes the screen and its dialog again
        final ActivityController<Detector> shown = Robolectric.buildActivity(Detector.class).setup();
        final EnrollAlertDialogFragment abort = new EnrollAlertDialogFragment();
        // The fragment's activity is set by hand here rather than through its arguments.
        abort.baseActivity = shown.get();
        abort.show(shown.get().getSupportFragmentManager(), "abort");
        ShadowLooper.idleMainLooper();
        final Bundle saved = new Bundle();
        // The saved bundle holds the fragment manager's state, including the shown dialog
        // fragment, which the new Detector restores from it.
        shown.saveInstanceState(saved);
        Robolectric.buildActivity(Detector.class).setup(saved);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gazeVerificationClosesItsProgressDialog() throws InterruptedException {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElementFaceAuthActivity.class)
                .putExtra(BaseFaceActivity.EXTRA_LIVENESS_DETECTION, true);
        final GazeController gaze = (GazeController) Robolectric.buildActivity(ElementFaceAuthActivity.class, intent)
                .setup().get().fdController;
        // An empty array gives the task no captured data to check.
        gaze.dhArray = new FaceController.DataHolder[0];
        new UltraGazeVerificationTask(gaze, () -> { }).execute();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // the screen's frames pass with the clock, and the task's end comes after them
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertFalse(progress.isShowing());
    }

    /**
     * NATIVE graphics mode makes the drawing produce real pixels that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stencilDimsTheWholeView() {
        // before the face's rectangle gives the stencil a height, its scale is 0
        final FaceStencilView stencil = new FaceStencilView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        stencil.layout(0, 0, 400, 800);
        final Bitmap drawn = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        stencil.draw(new Canvas(drawn));
        // A pixel near the corner lies outside any face area, so a non-zero alpha there shows the
        // dimming covers the whole view.
        assertNotEquals(0, Color.alpha(drawn.getPixel(5, 5)));
    }
}
