package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager. This app exports no native views, so no member of it
 * is called.
 */
public abstract class ViewManager {
}
