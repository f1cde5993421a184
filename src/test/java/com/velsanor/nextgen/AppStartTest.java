/*
 * Tests of the app start through MainActivity and the module registry that the application's
 * ReactNativeHost builds from its packages. Module calls go through StartApp.run. It answers
 * "returned" plus the value for a method with a return value, and otherwise the promise's
 * "resolve" or "reject" text.
 */
package com.velsanor.nextgen;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 6: the app starts, the splash module shows the React view, the module list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Gives null when no package created a module with that getName().
     */
    private static NativeModule module(String name) {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getNativeModule(name);
    }

    @Test
    public void startLoadsHiddenRootViewAndHideShowsIt() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.mReactRootView);
        // After setup the root view exists but is not yet attached to any parent.
        assertNull(activity.mReactRootView.getParent());

        StartApp.run(activity, new String[]{"RNSplashScreen", "hide"});
        // One second of main looper clock lets work queued by the hide call run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.mReactRootView, content);
        assertEquals(1f, content.getAlpha(), 0.001f);
    }

    @Test
    public void elementUsersNeedConfigure() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(module("ElementFaceSdk"));
        // The same getElementUsers call rejects before configure and resolves after it, so the
        // order of the three calls matters.
        assertEquals("reject 500 Module isn't configured",
                StartApp.run(activity, "ElementFaceSdk getElementUsers".split(" ")));
        assertEquals("returned true",
                StartApp.run(activity, "ElementFaceSdk configure http://127.0.0.1:1 key false false false".split(" ")));
        assertEquals("resolve { \"accounts\": [] }",
                StartApp.run(activity, "ElementFaceSdk getElementUsers".split(" ")));
    }
}
