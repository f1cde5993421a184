/*
 * Gives React Native a single native module, ElementFaceSdkModule, built with the version string
 * passed to the constructor, and no view managers.
 */
package com.zenroria;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Exposes ElementFaceSdkModule to JavaScript, built with the app's version name.
 */
public class ElementFaceSdkPackage implements ReactPackage {
    private final String appVersion;

    public ElementFaceSdkPackage(String appVersion) {
        this.appVersion = appVersion;
    }

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new module is built on each call, and every one of them gets the same appVersion.
        return Collections.singletonList(new ElementFaceSdkModule(reactContext, appVersion));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // This package registers no native UI components; JavaScript reaches it only through the
        // module.
        return Collections.emptyList();
    }
}
