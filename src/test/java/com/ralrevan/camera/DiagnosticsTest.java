package com.ralrevan.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import com.ralrevan.common.ui.UiPrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Jobs 16 and 17: DataInspector's figures from the local store, and the device's location fix. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void queuedUserCountFollowsTheStore() {
        final Application app = RuntimeEnvironment.getApplication();
        final DataInspector inspector = new DataInspector(app);
        final ServiceDataStore store = new ServiceDataStore(app);
        assertEquals(0, inspector.getQueuedUserCount());

        // stored as enrollment stores a user: queued for the dashboard, with its features
        final SdkUser user = SdkUser.getInstance(new UserInfo(CameraInternal.APP_ID, "ada", "Ada", "Lovelace"));
        final BaseModelMeta meta = CameraInternal.META_MAP.get("face");
        ProviderUtil.insertSdkUser(app, user, user.getContentValues(meta, new float[][]{{0.1f, 0.2f}},
                SdkUser.MODALITY_EXTRA_COLUMNS[meta.modality.ordinal()]));
        assertEquals(1, inspector.getQueuedUserCount());

        user.setPostToDashboard(true);
        store.save(user);
        assertEquals(0, inspector.getQueuedUserCount());
    }

    @Test
    public void locationIsTheDevicesFix() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // the SDK is a process-wide singleton that an earlier test's Application may hold: start it on this one
        final Field sdk = ElementSDK.class.getDeclaredField("elementSDK");
        sdk.setAccessible(true);
        sdk.set(null, null);
        ElementSDK.initialize(app);
        // a resumed screen starts the updates; without Play services they come from the device
        Robolectric.buildActivity(UiPrefActivity.class).setup();
        final ShadowLocationManager device = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (int i = 0; i < 250 && device.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
            idleMainLooper();
        }

        final Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setAccuracy(12f);
        device.simulateLocation(fix);
        idleMainLooper();

        assertEquals(52.52, ElementSDK.getLocation().getLatitude(), 1e-9);
        assertEquals(13.40, ElementSDK.getLocation().getLongitude(), 1e-9);

        // a fix from the fused provider reaches the registered callback as well
        final LocationManager manager = new LocationManager(app);
        final Location[] told = new Location[1];
        manager.addLocationCallback(location -> told[0] = location);
        manager.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        assertSame(fix, told[0]);
    }
}
