package com.ralrevan.checkLoader;

import android.app.Activity;

import com.ralrevan.ui.face.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The gaze dot: a restart runs like a first run, and cancel stops every stage and its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CheckmarkLoaderTest {

    private CheckmarkLoaderView view;
    private int ticks, finished, completed, ended;

    private final CheckmarkLoaderView.AnimListener listener = new CheckmarkLoaderView.AnimListener() {
        @Override
        public void onCountDown(CheckmarkLoaderView v, float animatedFraction) {
            ticks++;
        }

        @Override
        public void onComplete(CheckmarkLoaderView v, boolean waitedForProcessing) {
            completed++;
        }

        @Override
        public void onCountDownFinished(CheckmarkLoaderView v, boolean willWaitForProcessing) {
            finished++;
        }
    };

    @Before
    public void setUp() {
        // frames come as the clock passes them, not all at once
        ShadowChoreographer.setPaused(true);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CheckmarkLoaderView(activity);
        activity.setContentView(view);
    }

    /** flower 600 ms, then the ring over loaderMs */
    private void start(int loaderMs, boolean waitForProcessing) {
        view.startGazeCountdown(listener, 0, 4, waitForProcessing, 600, loaderMs);
    }

    /** one frame each 16 ms, as on a device */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void restartRunsLikeAFirstRun() {
        for (int run = 1; run <= 2; run++) {
            start(200, false);
            idle(2000);
            assertEquals(run, finished);
            assertEquals(run, completed);
        }

        // a restart within the fade of cancel stays shown
        view.cancel(true);
        start(200, false);
        idle(400);
        assertEquals(1f, view.getAlpha(), 0f);

        // a restart during the flower: the ring waits for the new flower
        start(200, false);
        idle(500);
        assertEquals(2, finished);
        idle(2000);
        assertEquals(3, finished);
    }

    @Test
    public void cancelStopsEveryStage() {
        start(1000, false);
        idle(1000);
        final int ticksAtCancel = ticks;
        view.cancel(false);
        idle(2000);
        assertEquals(ticksAtCancel, ticks);
        assertEquals(0, finished);

        // cancelled while the ring turns to its finished colour, then during the pop-up: nothing completes
        for (long beforeCancel : new long[]{100, 450}) {
            start(200, true);
            idle(1100);
            view.finishLoader(v -> {
                ended++;
                return Unit.INSTANCE;
            });
            idle(beforeCancel);
            view.cancel(false);
            idle(1000);
            assertEquals(0, completed);
            assertEquals(0, ended);
            assertEquals(0f, view.findViewById(R.id.pie).getAlpha(), 0f);
        }
    }
}
