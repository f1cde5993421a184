package com.ralrevan.camera;

import android.app.Activity;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gaze and range modes on the face engine, with a person who looks where each dot is shown (or
 * not), and who moves the camera away (or not). The images (src/test/resources/liveness) are one
 * drawn face looking ahead, at each corner, and smaller for the far capture.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessTest {

    /** frames of the face looking at corners 0 top left, 1 top right, 2 bottom left, 3 bottom right */
    private static final String[] CORNERS = {"tl", "tr", "bl", "br"};

    /** the person in front of the camera and the screen the mode draws on */
    static final class Person implements FaceController.AuthCallback, IGazeUiDelegate, IRangeUiDelegate {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewFrame.SingleFrameCallback camera;
        IGazeUiDelegate.Callback gaze;
        int corner = -1;
        String result;
        Boolean rangeUi;

        @Override
        public void setSingleFrameCallback(PreviewFrame.SingleFrameCallback callback) {
            camera = callback;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void noFace() {
            result = "noFace";
        }

        @Override
        public void faceVerified() {
            result = "verified";
        }

        @Override
        public void faceNotVerified() {
            result = "notVerified";
        }

        @Override
        public void fakeFace() {
            result = "fake";
        }

        @Override
        public void init(IGazeUiDelegate.Callback callback, IGazeUiDelegate.GazeConfig config) {
            gaze = callback;
        }

        @Override
        public void showDotAtCorner(int corner, int count, int max) {
            this.corner = corner;
        }

        @Override
        public void showProcessingUi(boolean success) {
            rangeUi = success;
        }

        @Override
        public void stopGaze() {
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void initUi() {
        }

        @Override
        public void destroyUi() {
        }

        @Override
        public void onDetectionBoundReady(Rect bound) {
        }

        @Override
        public void doOnFaceDetected() {
        }

        @Override
        public void doOnFaceMovedAway() {
        }

        @Override
        public void onEnrollProgressUpdated(int total) {
        }

        /** the camera's next frame */
        void show(String image) {
            final PreviewFrame.SingleFrameCallback taker = camera;
            camera = null;
            taker.onSingleFrame(image(image));
        }
    }

    private Person person;

    @Before
    public void setUp() {
        person = new Person();
    }

    private static Mat image(String name) {
        return Imgcodecs.imread(LivenessTest.class.getResource("/liveness/" + name + ".png").getPath());
    }

    /** the user's features as an enrollment stored them, from these frames */
    private static float[][] enrolled(String... images) {
        final float[][] features = new float[images.length][];
        for (int i = 0; i < images.length; i++) {
            features[i] = FaceInternal.getFaceRecognition().execFeatures(image(images[i])).getFaceFeatures();
        }
        return features;
    }

    /** the whole gaze: each dot's countdown asks for a frame, the person looks at the dot or ahead */
    private String gaze(boolean follows) {
        final GazeController controller = new GazeController(person, person);
        // a gaze enrollment keeps the features of the face at each corner
        controller.featureArray = enrolled(CORNERS);
        controller.onFirstFaceFrame(image("ahead"));
        person.gaze.startDoingGaze();
        for (int dots = 0; person.result == null && dots < 4; dots++) {
            person.gaze.captureFaceFrame();
            person.show(follows ? CORNERS[person.corner] : "ahead");
            person.gaze.onOneGazeDone();
        }
        return person.result;
    }

    @Test
    public void gazePassesWhenTheEyesFollowTheDots() {
        assertEquals("verified", gaze(true));
    }

    @Test
    public void gazeFailsWhenTheEyesStayAhead() {
        assertEquals("fake", gaze(false));
    }

    /** near face detected, then the camera's frames: far ones when the camera is moved away */
    private String range(boolean movesAway) {
        final RangeController controller = new RangeController(person, person);
        controller.featureArray = enrolled("ahead");
        controller.onFirstFaceFrame(image("ahead"));
        while (person.result == null) {
            person.show(movesAway ? "far" : "ahead");
        }
        return person.result;
    }

    @Test
    public void rangePassesWhenTheCameraMovesAway() {
        assertEquals("verified", range(true));
        assertTrue(person.rangeUi);
    }

    @Test
    public void rangeFailsWhenTheCameraStaysNear() {
        assertEquals("notVerified", range(false));
        assertEquals(false, person.rangeUi);
    }
}
