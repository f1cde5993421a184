/*
 * Runs the SDK under Robolectric, with setUp waiting through SdkDriver.initSDK for the face model
 * before each test. Enrollment and authentication go through the SDK's own screens, with image
 * files of two drawn people as what the camera sees, and the results are checked against the store
 * through ProviderUtil. Two further tests check that ProviderUtil keeps rows apart by app id, and
 * that DictionaryDecoder reads back each value type that DictionaryEncoder writes.
 */
package com.ralrevan.camera;

import android.app.Application;

import com.ralrevan.common.bytes.DictionaryDecoder;
import com.ralrevan.common.bytes.DictionaryEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SDK init, local enrollment and authentication on the face engine stand-in, and the local user
 * store. The faces (src/test/resources/faces) are two drawn people, Ann and Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkTest {

    /**
     * Both are file paths of test resources, in the form SdkDriver passes to the screens as camera
     * frames.
     */
    private static final String ANN = FaceSdkTest.class.getResource("/faces/ann.jpg").getPath();
    private static final String BOB = FaceSdkTest.class.getResource("/faces/bob.jpg").getPath();

    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Waits up to 30 s; the result is not checked here, and initLoadsTheFaceModel asserts it
        // instead.
        SdkDriver.initSDK();
    }

    @Test
    public void initLoadsTheFaceModel() {
        assertTrue(ElementFaceSDK.sFaceMeta.isReady);
        // The SDK's app id is the package name, so the calls below are scoped to this app.
        assertEquals(app.getPackageName(), CameraInternal.APP_ID);
    }

    @Test
    public void enrolledUserIsVerifiedByTheSameFaceOnly() throws InterruptedException {
        assertFalse(SdkDriver.isEnrolled("ann"));

        assertEquals(BaseCameraActivity.USER_ENROLLED, SdkDriver.enroll("ann", "Ann", ANN));
        assertTrue(SdkDriver.isEnrolled("ann"));
        // A single enrollment image still stores the default number of feature vectors.
        assertEquals(FaceInternal.MAX_DEFAULT_ENROLL_IMAGES, ProviderUtil.getFeatures2d(app, "ann", ElementFaceSDK.sFaceMeta).length);

        assertEquals(BaseCameraActivity.USER_VERIFIED, SdkDriver.authenticate("ann", ANN));
        // The same enrolled user fails with the other person's face, so a match depends on the
        // face and not only on the user id.
        assertEquals(BaseCameraActivity.USER_NOT_VERIFIED, SdkDriver.authenticate("ann", BOB));
    }

    @Test
    public void enrollmentOfAnUnknownUserEndsNotFound() throws InterruptedException {
        // Running the screen directly skips the user creation that SdkDriver.enroll does, so no
        // user row exists and the screen ends with USER_NOT_FOUND.
        assertEquals(BaseCameraActivity.USER_NOT_FOUND, SdkDriver.run(ElementFaceEnrollActivity.class, "nobody", ANN));
        assertFalse(SdkDriver.isEnrolled("nobody"));
    }

    @Test
    public void providerScopesEachCallToItsAppId() {
        // The same user id u1 is stored under two app ids, making two separate rows.
        ProviderUtil.insertUserInfo(app, new UserInfo("app.a", "u1", "Ann", "Lee"));
        ProviderUtil.insertUserInfo(app, new UserInfo("app.b", "u1", "Bob", "Ray"));

        assertEquals(1, ProviderUtil.getUsers(app, "app.a", null).size());
        // The selection applies only within app.b, so Ann, stored under app.a, is not found.
        assertTrue(ProviderUtil.getUsers(app, "app.b", UserInfo.NAME1 + " = 'Ann'").isEmpty());

        // Exactly one row changes: app.a's u1 keeps its name, as the next line checks.
        assertEquals(1, ProviderUtil.updateUserInfo(app, new UserInfo("app.b", "u1", "Rob", "Ray")));
        assertEquals("Ann", ProviderUtil.getUser(app, "app.a", "u1").name);
        assertEquals("Rob", ProviderUtil.getUser(app, "app.b", "u1").name);

        // Deleting under app.b leaves app.a's row with the same user id in place.
        assertTrue(ProviderUtil.deleteUser(app, "app.b", "u1"));
        assertNull(ProviderUtil.getUser(app, "app.b", "u1"));
        assertEquals("Ann", ProviderUtil.getUser(app, "app.a", "u1").name);
    }

    @Test
    public void dictionaryDecodesWhatWasEncoded() {
        final DictionaryEncoder encoder = new DictionaryEncoder();
        encoder.add("dim", new int[]{2, 3});
        encoder.add("data", new float[]{1.5f, -2f});
        encoder.add("bytes", new byte[]{7, -1});
        // A non-ASCII character checks that strings take more than one byte per character through
        // the round trip.
        encoder.add("name", "Zoë");
        encoder.add("nested", Collections.singletonMap("count", 42));
        encoder.add("last", 5);

        final Map<String, Object> map = new DictionaryDecoder(encoder.get()).getMap();
        assertArrayEquals(new int[]{2, 3}, (int[]) map.get("dim"));
        assertArrayEquals(new float[]{1.5f, -2f}, (float[]) map.get("data"), 0);
        assertArrayEquals(new byte[]{7, -1}, (byte[]) map.get("bytes"));
        assertEquals("Zoë", map.get("name"));
        // Nested maps decode back to maps, and the whole number 42 comes back as an Integer.
        assertEquals(42, ((Map<?, ?>) map.get("nested")).get("count"));
        assertEquals(5, map.get("last"));
    }
}
