package com.zenroria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralrevan.camera.CameraDriver;

import org.robolectric.Robolectric;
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
        final ActivityController<FmActivity> screen = Robolectric.buildActivity(FmActivity.class, intent).setup();
        CameraDriver.runUntilFinished(screen.get(), images);
        final ShadowActivity shadow = shadowOf(screen.get());
        shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
