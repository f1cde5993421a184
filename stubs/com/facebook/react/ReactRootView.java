package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for React Native's ReactRootView, with only the members this app calls. With no
 * JavaScript to render, starting the application only brings up the instance manager's context
 * and native modules; the view itself stays an empty FrameLayout.
 */
public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    reactInstanceManager.getReactContext();
  }

  public void unmountReactApplication() {
    // Nothing was rendered into the view, so there is nothing to take down.
  }
}
