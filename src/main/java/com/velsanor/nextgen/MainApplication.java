/*
 * Gives React Native the app's native packages and, once the process's Application is created,
 * initializes the face SDK with it. The face SDK's package is built with the app's version name,
 * read from the package manager.
 */
package com.velsanor.nextgen;

import android.app.Application;
import android.content.pm.PackageManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.ralrevan.camera.ElementFaceSDK;
import com.zenroria.ElementFaceSdkPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: holds the React Native host with the app's native packages and starts
 * the face SDK.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // The host asks for this list itself, so getVersionName runs then rather than when the field
      // is initialized.
      return Arrays.asList(new RNSplashScreenPackage(), new ElementFaceSdkPackage(getVersionName()));
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ElementFaceSDK.initSDK(this);
  }

  private String getVersionName() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup of the app's own package becomes an unchecked exception, so getPackages
      // fails instead of passing on no version.
      throw new IllegalStateException(e);
    }
  }
}
