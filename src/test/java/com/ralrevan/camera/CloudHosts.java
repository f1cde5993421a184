package com.ralrevan.camera;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import dashboard.DashboardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud sync's other ends for the tests and the start, on loopback: the dashboard replacement
 * (stubs/dashboard) and S3Proxy (Maven Central), an S3-compatible server keeping its objects in
 * memory; start points the SDK's settings at them. Android's part: WorkManager set up as its
 * startup provider does, and a validated network.
 */
public final class CloudHosts {
    public static final String ENROLL_BUCKET = "enroll-photos";
    public static final String AUTH_BUCKET = "auth-photos";
    /** the local S3's own credentials */
    private static final String ACCESS_KEY = "local-access";
    private static final String SECRET_KEY = "local-secret";

    public static DashboardServer dashboard;
    private static BlobStore blobStore;
    private static S3Proxy s3;

    private CloudHosts() {
    }

    public static void start(Context context) throws Exception {
        if (dashboard == null) {
            dashboard = new DashboardServer("{\"uploadPhotos\":true}");
            blobStore = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
            blobStore.createContainerInLocation(null, ENROLL_BUCKET);
            blobStore.createContainerInLocation(null, AUTH_BUCKET);
            s3 = S3Proxy.builder().blobStore(blobStore)
                    .endpoint(URI.create("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":0"))
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
            s3.start();
            while (!"STARTED".equals(s3.getState())) {
                Thread.sleep(10);
            }
        }
        final Map<String, Object> settings = CameraInternal.MAIN_EAK;
        settings.put(CameraInternal.KEY_API_URL, dashboard.getUrl());
        for (String endpoint : DashboardServer.SETTINGS) {
            settings.put(endpoint, DashboardServer.path(endpoint));
        }
        settings.put(CameraInternal.KEY_ENROLL_BUCKET, ENROLL_BUCKET);
        settings.put(CameraInternal.KEY_AUTH_BUCKET, AUTH_BUCKET);
        settings.put("s3Type", AwsClient.MINIO);
        settings.put("s3Endpoint", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s3.getPort());
        settings.put("s3AccessKey", ACCESS_KEY);
        settings.put("s3SecretKey", SECRET_KEY);

        final Configuration configuration = new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Dispatches the sync as the app does when it goes to the background, and waits for its end.
     */
    public static void sync() throws Exception {
        MasterWorker.dispatch();
        for (int i = 0; i < 600 && MasterWorker.isActive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * @return each S3 object as bucket/key with its size
     */
    public static Map<String, Long> objects() {
        final Map<String, Long> objects = new TreeMap<>();
        for (String bucket : new String[]{ENROLL_BUCKET, AUTH_BUCKET}) {
            for (StorageMetadata blob : blobStore.list(bucket, ListContainerOptions.Builder.recursive())) {
                objects.put(bucket + "/" + blob.getName(), blob.getSize());
            }
        }
        return objects;
    }

    public static String describe() {
        return "dashboard: " + dashboard + "\ns3: " + objects();
    }
}
