/*
 * Registers the splash-screen bridge module with React Native, together with no view managers.
 */
package com.velsanor.nextgen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class RNSplashScreenPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Builds a new list on each call that holds only the RNSplashScreen module.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new RNSplashScreenModule(reactContext));

        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // No custom native views are provided, so an empty list is returned.
        return Collections.emptyList();
    }
}
