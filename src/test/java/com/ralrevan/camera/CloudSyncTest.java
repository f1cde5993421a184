/*
 * Before each test, the SDK's settings are pointed at the local dashboard and S3 server, and the
 * SDK is started. The first test enrolls and then authenticates, syncing after each step. It
 * checks the dashboard's records and that every photo key named by the stored user and by the
 * verification exists as an S3 object. The second test points the API at a closed port and checks
 * that the user stays queued.
 */
package com.ralrevan.camera;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: when a camera screen stops, the SDK's own sync posts the enrolled user and the session to
 * the dashboard and uploads their photos, under the keys they name, and the logs to S3.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * This one face image serves both enrollment and authentication.
     */
    private static final String ANN = CloudSyncTest.class.getResource("/faces/ann.jpg").getPath();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The servers are created only once, but the settings are rewritten on every call, which
        // undoes any KEY_API_URL an earlier test overwrote.
        CloudHosts.start(context);
        SdkDriver.initSDK();
    }

    @Test
    public void enrolledUserAndSessionReachDashboardWithTheirPhotosInS3() throws Exception {
        SdkDriver.enroll("u1", "Ann", ANN);
        // Waits for the worker that the screen's stop dispatched; null skips sending an activity
        // to the background and back.
        CloudHosts.sync(null);
        SdkDriver.authenticate("u1", ANN);
        CloudHosts.sync(null);

        assertEquals("Ann", CloudHosts.dashboard.getUsers().get("u1").get("name"));
        assertEquals("face fe_001", CloudHosts.dashboard.getTrained().get("u1"));
        assertEquals(0, new DataInspector(context).getQueuedUserCount());
        final Map<String, Long> objects = CloudHosts.objects();
        final List<String> keys = new ArrayList<>();
        // The stored user keeps its enrollment photo keys as one comma-separated flag; get(0)
        // takes the first stored user as u1.
        for (String key : ProviderUtil.getSdkUsers(context).get(0).getInternalFlag(SdkUser.EXTRA_FLAG_PHOTO_KEYS).split(",")) {
            keys.add(CloudHosts.ENROLL_BUCKET + "/" + key);
        }
        for (Object key : (List<?>) CloudHosts.dashboard.getVerifications().get(0).get("photoKeys")) {
            keys.add(CloudHosts.AUTH_BUCKET + "/" + key);
        }
        // All the enrollment photos plus one from the authentication; if the maximum were 5, this
        // would expect 6 keys.
        assertEquals(FaceInternal.MAX_DEFAULT_ENROLL_IMAGES + 1, keys.size());
        assertTrue(keys + " in " + objects.keySet(), objects.keySet().containsAll(keys));
        assertTrue(objects.keySet().toString(), objects.keySet().stream().anyMatch(key -> key.startsWith(CloudHosts.LOGS_BUCKET + "/")));
    }

    @Test
    public void serverDownLeavesUserQueued() throws Exception {
        final int closedPort;
        // Binding to port 0 makes the OS pick a free port. Once the socket closes, nothing listens
        // there, so the sync's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CameraInternal.MAIN_EAK.put(CameraInternal.KEY_API_URL, "http://localhost:" + closedPort);
        SdkDriver.enroll("u2", "Ann", ANN);

        CloudHosts.sync(null);

        assertFalse(CloudHosts.dashboard.getUsers().containsKey("u2"));
        // The failed post leaves this user counted as queued.
        assertEquals(1, new DataInspector(context).getQueuedUserCount());
    }
}
