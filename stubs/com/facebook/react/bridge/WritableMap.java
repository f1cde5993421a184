package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for React Native's WritableMap, with only the members this app calls: the map handed
 * to JavaScript, printed as JSON by toString.
 */
public class WritableMap {
  private final Map<String, Object> mValues = new LinkedHashMap<>();

  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  @Override
  public String toString() {
    return new Gson().toJson(mValues);
  }
}
