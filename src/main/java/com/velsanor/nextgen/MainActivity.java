/*
 * Hosts the React Native app and keeps its root view off screen until asked to show it. The custom
 * delegate's loadApp builds a gesture-handler root view and starts the React application in it,
 * but does not make it the content view. switchToReactView, reached from the RNSplashScreen
 * module, later fades that view in. It sets the view as content when the fade starts and applies
 * the app theme when the fade ends. onDestroy unmounts the app and clears the stored view.
 */
package com.velsanor.nextgen;

import android.animation.Animator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends ReactActivity {

  ReactRootView mReactRootView;

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }

      @Override
      protected void loadApp(String appKey) {
        // The exception is caught at once and only printed, so loading carries on and replaces the
        // stored root view.
        if (MainActivity.this.mReactRootView != null) {
          try {
            throw new IllegalAccessException("Cannot loadApp while app is already running.");
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }
        }
        MainActivity.this.mReactRootView = createRootView();

        MainActivity.this.mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
      }

      @Override
      protected void onDestroy() {
        if (MainActivity.this.mReactRootView != null) {
          MainActivity.this.mReactRootView.unmountReactApplication();
          MainActivity.this.mReactRootView = null;
        }
        // Host teardown is skipped when the host never created an instance.
        if(getReactNativeHost().hasInstance()) {
          getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        }
      }
    };
  }

  /**
   * Switches React Native root view to current one
   * And shows it with fade in animation
   */
  public void switchToReactView() {
    if (mReactRootView != null)  {
      // Runs only for an existing view that is not yet attached, so a second call after the view
      // is shown does nothing.
      if(!mReactRootView.isAttachedToWindow()) {

        // Starting at alpha 0 lets the view be invisible when it becomes the content view, then
        // fade to opaque over 500 ms.
        mReactRootView.setAlpha(0f);

        mReactRootView.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    Log.d("MW", "Animation start");
                    // Set React root view to content view
                    MainActivity.this.setContentView(MainActivity.this.mReactRootView);
                  }

                  // When animation finished, apply the app theme
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    Log.d("MW", "Animation end");
                    MainActivity.this.setTheme(R.style.AppTheme);
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {

                  }

                  @Override
                  public void onAnimationRepeat(Animator animation) {

                  }
                })
                .start();
      }
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Access";
  }
}
