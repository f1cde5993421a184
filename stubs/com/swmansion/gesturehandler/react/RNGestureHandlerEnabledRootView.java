package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView, with only the
 * members this app calls. With no JavaScript there are no gestures to route, so it is a plain
 * ReactRootView.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
  public RNGestureHandlerEnabledRootView(Context context) {
    super(context);
  }
}
