package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for React Native's ReactActivityDelegate, with only the members this app calls: loads
 * the main component on create and passes the activity's life cycle and results on to the app's
 * ReactInstanceManager. The app's own delegate creates, loads and destroys the root view.
 */
public abstract class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected abstract ReactRootView createRootView();

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  protected Activity getPlainActivity() {
    return mActivity;
  }

  protected void onCreate() {
    loadApp(mMainComponentName);
  }

  protected abstract void loadApp(String appKey);

  protected void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
  }

  protected abstract void onDestroy();

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (getReactNativeHost().hasInstance()) {
      getReactNativeHost().getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    }
  }
}
