package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments, with only the members this app calls.
 */
public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new WritableMap();
  }
}
