package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule, with only the members this app calls: a module is
 * known to JavaScript by its name.
 */
public interface NativeModule {
  String getName();
}
