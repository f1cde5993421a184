package com.zenroria;

import android.Manifest;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.ralrevan.camera.CameraDriver;
import com.velsanor.nextgen.MainActivity;
import com.zenroria.server.FaceMatchingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5 and 7: remote enrollment and authentication through FmActivity and the server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFaceMatchingTest {

    private static final String KEY = "key-1";

    private FaceMatchingServer server;
    private MainActivity main;
    private ElementFaceSdkModule module;

    /** what a promise settled with */
    private static final class Settled implements Promise {
        String value;

        @Override
        public void resolve(Object result) {
            value = "resolve " + result;
        }

        @Override
        public void reject(String code, String message) {
            value = "reject " + code + " " + message;
        }
    }

    @Before
    public void start() throws Exception {
        server = FaceMatchingServer.start(KEY);
        CameraDriver.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = (ElementFaceSdkModule) ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getNativeModule("ElementFaceSdk");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** the sdk tests' face photos of two persons */
    private static String face(String name) {
        return RemoteFaceMatchingTest.class.getResource("/faces/" + name + ".jpg").getPath();
    }

    /** Runs the call, and FmActivity with the images as its camera's frames if the call opened it. */
    private String call(boolean enroll, String userId, String... images) throws Exception {
        final Settled promise = new Settled();
        if (enroll) {
            module.remoteEnrollment(userId, "Ann", "Lee", promise);
        } else {
            module.remoteAuthentication(userId, promise);
        }
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (started != null) {
            FmRun.runToEnd(main, started.intent, Arrays.asList(images));
        }
        return promise.value;
    }

    @Test
    public void enrolledFaceIsVerifiedAndAnotherRejected() throws Exception {
        module.configure(server.baseUrl(), KEY, false, false, false);
        final String ann = face("ann");
        assertEquals("resolve {\"isEnrolled\":true,\"message\":\"Enrolled u1 with 2 faces\"}", call(true, "u1", ann));
        final String verified = call(false, "u1", ann);
        assertTrue(verified, verified.startsWith("resolve {\"isSuccess\":true,\"message\":\"Face matches u1\""));
        assertEquals("reject 0 Face does not match u1", call(false, "u1", face("bob")));
    }

    @Test
    public void livenessCaptureWhereTheEyesFollowTheDotsEnrolls() throws Exception {
        module.configure(server.baseUrl(), KEY, true, false, false);
        final String[] frames = {"ahead", "tl", "tr", "bl", "br"};
        for (int i = 0; i < frames.length; i++) {
            frames[i] = RemoteFaceMatchingTest.class.getResource("/liveness/" + frames[i] + ".png").getPath();
        }
        final String enrolled = call(true, "u1", frames);
        assertTrue(enrolled, enrolled.startsWith("resolve {\"isEnrolled\":true"));
    }

    @Test
    public void unconfiguredRejects500() throws Exception {
        assertEquals("reject 500 Module isn't configured", call(false, "u1", face("ann")));
    }

    @Test
    public void refusedCameraPermissionFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.configure(server.baseUrl(), KEY, false, false, false);
        assertEquals("reject 0 ", call(true, "u1", face("ann")));
    }

    @Test
    public void serverErrorRejectsWithItsMessage() throws Exception {
        module.configure(server.baseUrl(), "wrong-key", false, false, false);
        assertEquals("reject 0 Invalid api key", call(true, "u1", face("ann")));
    }
}
