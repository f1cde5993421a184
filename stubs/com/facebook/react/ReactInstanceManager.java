package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's ReactInstanceManager, with only the members this app calls. There
 * is no JavaScript engine: it creates the ReactApplicationContext and the packages' native modules
 * once, keeps the current activity in that context, hands activity results to the context's
 * listeners, and lets a caller (the JS side of a run) look a module up by its getName().
 */
public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private ReactApplicationContext mReactContext;

  public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = packages;
  }

  /** The context, created with the packages' modules on the first call. */
  public synchronized ReactApplicationContext getReactContext() {
    if (mReactContext == null) {
      mReactContext = new ReactApplicationContext(mApplicationContext);
      for (ReactPackage reactPackage : mPackages) {
        for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
          mModules.put(module.getName(), module);
        }
      }
    }
    return mReactContext;
  }

  /** The module whose getName() is name, or null. */
  public NativeModule getNativeModule(String name) {
    getReactContext();
    return mModules.get(name);
  }

  public void onHostResume(Activity activity) {
    getReactContext().onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
      mReactContext.onHostDestroy();
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (mReactContext != null) {
      mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
