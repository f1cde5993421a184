package com.ralrevan.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app that uses the SDK on the device (the start, and the tests): init, local enrollment
 * and authentication through the SDK's own screens, with image files as what the camera sees.
 * Each screen's result is its EXTRA_RESULTS (USER_ENROLLED, USER_VERIFIED, USER_NOT_VERIFIED, ...).
 */
public final class SdkDriver {

    private SdkDriver() {
    }

    /** waits (up to 30 s) for the face model that MainApplication's ElementFaceSDK.initSDK loads; gives isReady */
    public static boolean initSDK() throws InterruptedException {
        for (int i = 0; i < 600 && !ElementFaceSDK.sFaceMeta.isReady; i++) {
            Thread.sleep(50);
        }
        return ElementFaceSDK.sFaceMeta.isReady;
    }

    /** stores the user (UserInfo.enrollUser) unless the store has it, then runs the enrollment */
    public static String enroll(String userId, String name, String... images) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        if (!ProviderUtil.userExist(app, CameraInternal.APP_ID, userId)) {
            UserInfo.enrollUser(app, CameraInternal.APP_ID, userId, name, "", null);
        }
        return run(ElementFaceEnrollActivity.class, userId, images);
    }

    public static boolean isEnrolled(String userId) {
        return ElementFaceSDK.isEnrolled(RuntimeEnvironment.getApplication(), userId);
    }

    /** images may begin with mode=gaze or mode=range, the screen's EXTRA_FACE_MODE */
    public static String authenticate(String userId, String... images) throws InterruptedException {
        return run(ElementFaceAuthActivity.class, userId, images);
    }

    /** runs the screen for the user, its camera showing the images in turn, until it finishes */
    static String run(Class<? extends Activity> screen, String userId, String... images) throws InterruptedException {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(BaseCameraActivity.EXTRA_ELEMENT_USER_ID, userId);
        if (images.length > 0 && images[0].startsWith("mode=")) {
            intent.putExtra(BaseFaceActivity.EXTRA_FACE_MODE, images[0].substring(5));
            images = Arrays.copyOfRange(images, 1, images.length);
        }
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        CameraDriver.runUntilFinished(controller.get(), Arrays.asList(images));
        final Intent result = shadowOf(controller.get()).getResultIntent();
        controller.pause().stop().destroy();
        return result == null ? null : result.getStringExtra(BaseCameraActivity.EXTRA_RESULTS);
    }
}
