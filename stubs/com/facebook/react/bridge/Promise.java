package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise, with only the members this app calls: the JavaScript
 * promise a module method settles.
 */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);
}
