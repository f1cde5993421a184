package com.ralrevan.camera;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import dashboard.DashboardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud sync's other ends for the tests and the start, on loopback: the dashboard replacement
 * (stubs/dashboard) and S3Proxy (Maven Central), an S3-compatible server keeping its objects in
 * memory; start points the SDK's settings at them. Android's part: the app's manifest providers,
 * which start WorkManager, and a validated network.
 */
public final class CloudHosts {
    public static final String ENROLL_BUCKET = "enroll-photos";
    public static final String AUTH_BUCKET = "auth-photos";
    /** the logs and device info */
    public static final String LOGS_BUCKET = "logs";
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
            blobStore.createContainerInLocation(null, LOGS_BUCKET);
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
        settings.put("LGS_BUCKET", LOGS_BUCKET);
        settings.put("s3Type", AwsClient.MINIO);
        settings.put("s3Endpoint", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s3.getPort());
        settings.put("s3AccessKey", ACCESS_KEY);
        settings.put("s3SecretKey", SECRET_KEY);
        installProviders(context);
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Plays the process start, which creates the manifest's providers: Robolectric creates one only
     * when it is first resolved, keeps the previous test's singletons and gives no process name
     * (WorkManager would take it for a secondary process and run nothing).
     */
    private static void installProviders(Context context) {
        context.getApplicationInfo().processName = Application.getProcessName();
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        context.getContentResolver().acquireContentProviderClient(context.getPackageName() + ".androidx-startup").close();
    }

    /**
     * Waits for the sync that a camera screen's stop dispatched; given the app's activity, sends it
     * to the background (its stop dispatches one too), waits again and brings it back.
     */
    public static void sync(ActivityController<?> app) throws Exception {
        awaitSync();
        if (app != null) {
            app.pause().stop();
            awaitSync();
            app.start().resume();
        }
    }

    private static void awaitSync() throws InterruptedException {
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
        for (String bucket : new String[]{ENROLL_BUCKET, AUTH_BUCKET, LOGS_BUCKET}) {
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
