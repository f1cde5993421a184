/*
 * End-to-end tests of remote enrollment and authentication. Before each test a local
 * FaceMatchingServer starts with KEY, the camera driver is installed and MainActivity is built.
 * call() appends image paths after the call's own words. StartApp.run passes the words beyond the
 * method's parameters to FmActivity's camera as frames, then waits for the promise. Each server is
 * stopped after its test.
 */
package com.zenroria;

import android.Manifest;

import com.ralrevan.camera.CameraDriver;
import com.velsanor.nextgen.MainActivity;
import com.velsanor.nextgen.StartApp;
import com.zenroria.server.FaceMatchingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5 and 7: remote enrollment and authentication through FmActivity and the server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFaceMatchingTest {

    /**
     * The server accepts this key; configuring with any other key exercises the server's
     * rejection.
     */
    private static final String KEY = "key-1";

    private FaceMatchingServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = FaceMatchingServer.start(KEY);
        // Installing the camera driver grants the camera permission, so a test that needs it
        // refused must deny it afterwards.
        CameraDriver.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** the sdk tests' face photos of two persons */
    private static String face(String name) {
        // The photo must exist on the test classpath, since getResource gives null for a missing
        // one.
        return RemoteFaceMatchingTest.class.getResource("/faces/" + name + ".jpg").getPath();
    }

    /** Runs the JS call as the start does, FmActivity's camera showing the images. */
    private String call(String call, String... images) throws Exception {
        // Only the call text is split on spaces; image paths are added as whole words, so a path
        // containing a space stays one word.
        final List<String> words = new ArrayList<>(Arrays.asList(call.split(" ")));
        words.addAll(Arrays.asList(images));
        return StartApp.run(main, words.toArray(new String[0]));
    }

    private void configure(String apiKey, boolean antiSpoofing) throws Exception {
        // The arguments run in order: server URL, API key, the anti-spoofing flag, then two
        // further flags set to false. The returned text is not checked.
        call("ElementFaceSdk configure " + server.baseUrl() + " " + apiKey + " " + antiSpoofing + " false false");
    }

    @Test
    public void enrolledFaceIsVerifiedAndAnotherRejected() throws Exception {
        configure(KEY, false);
        final String ann = face("ann");
        assertEquals("resolve {\"isEnrolled\":true,\"message\":\"Enrolled u1 with 2 faces\"}", call("ElementFaceSdk remoteEnrollment u1 Ann Lee", ann));
        final String verified = call("ElementFaceSdk remoteAuthentication u1", ann);
        // Only the start is compared, since the resolved map goes on with further fields.
        assertTrue(verified, verified.startsWith("resolve {\"isSuccess\":true,\"message\":\"Face matches u1\""));
        assertEquals("reject 0 Face does not match u1", call("ElementFaceSdk remoteAuthentication u1", face("bob")));
    }

    @Test
    public void livenessCaptureWhereTheEyesFollowTheDotsEnrolls() throws Exception {
        configure(KEY, true);
        // Five liveness frames are fed to the camera one after another, in this order, with
        // anti-spoofing on.
        final String[] frames = {"ahead", "tl", "tr", "bl", "br"};
        for (int i = 0; i < frames.length; i++) {
            frames[i] = RemoteFaceMatchingTest.class.getResource("/liveness/" + frames[i] + ".png").getPath();
        }
        final String enrolled = call("ElementFaceSdk remoteEnrollment u1 Ann Lee", frames);
        assertTrue(enrolled, enrolled.startsWith("resolve {\"isEnrolled\":true"));
    }

    @Test
    public void unconfiguredRejects500() throws Exception {
        // With no configure call, the module rejects with code 500 before any capture.
        assertEquals("reject 500 Module isn't configured", call("ElementFaceSdk remoteAuthentication u1", face("ann")));
    }

    @Test
    public void refusedCameraPermissionFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        configure(KEY, false);
        // The rejection for the refused permission carries an empty message after the code.
        assertEquals("reject 0 ", call("ElementFaceSdk remoteEnrollment u1 Ann Lee", face("ann")));
    }

    @Test
    public void serverErrorRejectsWithItsMessage() throws Exception {
        configure("wrong-key", false);
        // The server refuses the wrong key, and its error text becomes the rejection message.
        assertEquals("reject 0 Invalid api key", call("ElementFaceSdk remoteEnrollment u1 Ann Lee", face("ann")));
    }
}
