package com.ralrevan.camera;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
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
        volatile Capture[] captures;
        volatile String status;

        @Override
        public void onImageCaptured(Capture[] captures, String status) {
            this.captures = captures;
            this.status = status;
            finish();
        }
    }

    @Before
    public void setUp() {
        CameraDriver.install();
    }

    /** the gaze authentication screen's fragments, with the given tutorial flag on (or none) */
    private static FragmentManager openGaze(String tutorialFlag) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElementFaceAuthActivity.class)
                .putExtra(BaseFaceActivity.EXTRA_LIVENESS_DETECTION, true);
        if (tutorialFlag != null) {
            intent.putExtra(tutorialFlag, true);
        }
        final ElementFaceAuthActivity activity = Robolectric.buildActivity(ElementFaceAuthActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.uiDelegate instanceof FancyUiGaze);
        return activity.getSupportFragmentManager();
    }

    @Test
    public void tutorialsShowOnlyWhenTheirFlagIsOn() {
        final FragmentManager none = openGaze(null);
        assertNull(none.findFragmentByTag("tutorial"));
        assertNull(none.findFragmentByTag("IconDialog"));

        assertTrue(openGaze(BaseFaceActivity.EXTRA_TUTORIAL).findFragmentByTag("tutorial") instanceof SelfieMoveTutorial);
        assertNotNull(openGaze(BaseFaceActivity.EXTRA_SECONDARY_TUTORIAL).findFragmentByTag("IconDialog"));
    }

    @Test
    public void detectHandsItsCapturesWithCaptureResultOk() throws InterruptedException {
        final Detector detector = Robolectric.buildActivity(Detector.class).setup().get();
        final String face = FaceScreensTest.class.getResource("/liveness/ahead.png").getPath();
        CameraDriver.runUntilFinished(detector, List.of(face));
        assertEquals(ElementFaceDetectActivity.CAPTURE_RESULT_OK, detector.status);
        assertEquals(1, detector.captures.length);
    }
}
