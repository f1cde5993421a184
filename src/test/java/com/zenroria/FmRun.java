package com.zenroria;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralrevan.camera.CameraDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for FmActivity in a run: opens the screen a module call started, feeds its
 * camera with image files frame by frame until it finishes (ElementTask's answer arrives on the main
 * looper, which is idled between frames), and hands its result back to the caller, which settles
 * the module's promise. The camera permission stays as the run set it (CameraDriver.install()
 * grants it).
 */
public final class FmRun {

    private FmRun() {
    }

    public static void runToEnd(Activity caller, Intent intent, List<String> images) throws Exception {
        // the camera anew for each screen: Robolectric's camera keeps the display orientation the last one set
        final Application app = RuntimeEnvironment.getApplication();
        final boolean granted = app.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        CameraDriver.install();
        if (!granted) {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        final ActivityController<FmActivity> screen = Robolectric.buildActivity(FmActivity.class, intent).setup();
        for (int frame = 0; frame < 600 && !screen.get().isFinishing(); frame++) {
            if (!images.isEmpty()) {
                CameraDriver.feed(screen.get(), images.get(frame % images.size()));
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final ShadowActivity shadow = shadowOf(screen.get());
        shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
