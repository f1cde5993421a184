package com.ralrevan.camera;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: the workers post the queued users to the dashboard and upload their photos to S3. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CloudHosts.start(context);
    }

    /** a user as the enrollment stores it: features and one photo, queued for the dashboard */
    private void storeUser(String userId) {
        final ServiceDataStore store = new ServiceDataStore(context);
        store.save(store.create(new UserInfo(CameraInternal.APP_ID, userId, "Ann", "Lee")),
                ElementFaceSDK.sFaceMeta, new float[][]{{0.6f, 0.8f}}, "p1");
        IOUtils.write(new byte[]{1, 2, 3}, new File(SdkUser.getEnrollPhotoFullPath(CameraInternal.APP_ID, userId, "p1", "0.jpg")));
    }

    @Test
    public void queuedUserReachesDashboardWithPhotoInS3() throws Exception {
        storeUser("u1");

        CloudHosts.sync();

        assertEquals("Ann", CloudHosts.dashboard.getUsers().get("u1").get("name"));
        assertEquals("face fe_001", CloudHosts.dashboard.getTrained().get("u1"));
        assertEquals(Long.valueOf(3), CloudHosts.objects().get(CloudHosts.ENROLL_BUCKET + "/u1/p1/0.jpg"));
        assertTrue(new ServiceDataStore(context).get("u1").isPosted());
        assertEquals(0, new DataInspector(context).getQueuedUserCount());
    }

    @Test
    public void serverDownLeavesUserQueued() throws Exception {
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CameraInternal.MAIN_EAK.put(CameraInternal.KEY_API_URL, "http://localhost:" + closedPort);
        storeUser("u2");

        CloudHosts.sync();

        assertFalse(CloudHosts.dashboard.getUsers().containsKey("u2"));
        assertFalse(new ServiceDataStore(context).get("u2").isPosted());
        assertEquals(1, new DataInspector(context).getQueuedUserCount());
    }
}
