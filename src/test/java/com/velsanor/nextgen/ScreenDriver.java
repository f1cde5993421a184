package com.velsanor.nextgen;

import android.app.Activity;

import com.ralrevan.camera.CameraDriver;

import java.util.List;

/**
 * Runs a screen that the start opened until it finishes: feeds its camera with the image files,
 * frame by frame, and lets the main looper and the background work run.
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    static void drive(Activity screen, List<String> images) throws Exception {
        int frame = 0;
        for (int step = 0; step < 400 && !screen.isFinishing(); step++) {
            if (!images.isEmpty()) {
                CameraDriver.feed(screen, images.get(frame++ % images.size()));
            }
            Thread.sleep(50);
            StartApp.idle();
        }
    }
}
