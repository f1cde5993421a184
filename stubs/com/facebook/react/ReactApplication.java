package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication, with only the members this app calls: the
 * Application that hands its ReactNativeHost to the activity delegate.
 */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
