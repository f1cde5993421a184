/*
 * Exposes a hide method to JavaScript under the name RNSplashScreen, which asks the current
 * activity to show its React view.
 */
package com.velsanor.nextgen;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class RNSplashScreenModule extends ReactContextBaseJavaModule {
    RNSplashScreenModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    @Nonnull
    public String getName() {
        return "RNSplashScreen";
    }

    @ReactMethod
    public void hide() {
        final Activity activity = getCurrentActivity();

        if (activity != null) {
            // Does nothing when there is no current activity. The cast expects the current
            // activity to be MainActivity.
            activity.runOnUiThread(((MainActivity) activity)::switchToReactView);
        }
    }
}
