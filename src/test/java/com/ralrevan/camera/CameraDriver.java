package com.ralrevan.camera;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralrevan.ui.face.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import device.CameraFeed;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the camera device for a run: a front camera, a preview surface, and preview frames made
 * from image files, delivered through the project's own camera classes.
 */
public final class CameraDriver {

    private CameraDriver() {
    }

    /** Registers the front camera and grants the camera permission; call before the screen starts. */
    public static void install() {
        registerCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // animations move with the clock as the frames pass, not to their end within one idle
        ShadowChoreographer.setPaused(true);
    }

    private static void registerCamera() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Runs the screen until it finishes: its camera sees the images in turn, and the main looper
     * runs (its clock moving on with the frames) between them. On a gaze screen with five images
     * the camera sees the first while no dot shows, then the one of the dot's corner: top left,
     * top right, bottom left, bottom right. The person presses the positive button of each dialog
     * the screen shows (its tutorials) and waits out those without one.
     */
    public static void runUntilFinished(Activity screen, List<String> images) throws InterruptedException {
        final Set<Fragment> seen = new HashSet<>();
        for (int frame = 0; frame < 1000 && !screen.isFinishing(); frame++) {
            pressDialogs(screen, seen);
            if (!images.isEmpty()) {
                feed(screen, pick(screen, images, frame));
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (screen instanceof FDActivity && ((FDActivity) screen).fdController instanceof GazeController) {
            System.out.println("gaze: " + ((GazeController) ((FDActivity) screen).fdController).gazeError());
        }
    }

    private static void pressDialogs(Activity screen, Set<Fragment> seen) {
        if (!(screen instanceof FragmentActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isResumed() && seen.add(fragment)) {
                final View positive = fragment.requireView().findViewById(R.id.positive_action);
                final TextView title = fragment.requireView().findViewById(R.id.title);
                System.out.println("tutorial shown: " + fragment.getClass().getSimpleName() + " " + fragment.getTag()
                        + (title == null || title.length() == 0 ? "" : " \"" + title.getText() + "\""));
                if (positive != null && positive.getVisibility() == View.VISIBLE) {
                    positive.performClick();
                }
            }
        }
    }

    private static String pick(Activity screen, List<String> images, int frame) {
        final FDController controller = screen instanceof FDActivity ? ((FDActivity) screen).fdController : null;
        if (images.size() != 5 || !(controller instanceof GazeController)) {
            return images.get(frame % images.size());
        }
        final GazeController gaze = (GazeController) controller;
        return gaze.currGazeDotIndex < 0 || !(gaze.curDh instanceof GazeController.DataHolder)
                ? images.get(0) : images.get(1 + ((GazeController.DataHolder) gaze.curDh).cornerNumber);
    }

    /**
     * Feeds one frame of the image to the screen's camera, first giving the preview its surface
     * (which opens the camera). Does nothing for a screen without a camera.
     */
    public static void feed(Activity screen, String imagePath) {
        if (!(screen instanceof FDActivity) || ((FDActivity) screen).fdCamPreview == null) {
            return;
        }
        final FDCamPreview preview = ((FDActivity) screen).fdCamPreview;
        if (preview.camController == null) {
            // Robolectric's camera keeps the orientation the previous screen set: register it anew
            registerCamera();
            // OpenCV, before the camera's frame buffers are made
            nu.pattern.OpenCV.loadLocally();
            preview.camTextureView.getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1440);
        }
        if (preview.camController != null) {
            final Camera.Size size = preview.camController.camera.getParameters().getPreviewSize();
            final ShadowCamera camera = Shadow.extract(preview.camController.camera);
            camera.invokePreviewCallback(CameraFeed.nv21(imagePath, size.width, size.height));
        }
    }
}
