/*
 * Base activity that installs an optional toolbar as the action bar and maps the home button to
 * back navigation. It also posts delayed work on the main thread and shows toasts from any thread.
 * On the mock test model it reports itself as never finishing. A static helper returns a context
 * switched to a new locale.
 */
package com.ralrevan.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.face_cam.R;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    protected static final Logger LOGGER = LogUtils.getLogger();

    protected Handler handler;

    /**
     * The layout of the screen; each subclass that shows one names it.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected void enableActionBarHome(final boolean enable) {
        final ActionBar actionBar = getSupportActionBar();

        // Does nothing when no action bar is set.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
            actionBar.setHomeButtonEnabled(enable);
        }
    }

    @SuppressWarnings("deprecation")
    protected Point getScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point result = new Point(0,0);

        display.getSize(result);

        return result;
    }

    protected void handle(final long delayInMillis, final Runnable runnable) {
        // The Handler is made on first use and then reused. It is bound to the main looper, so
        // runnables run on the UI thread whichever thread calls this method.
        if(handler == null) {
            handler = new Handler(getMainLooper());
        }
        handler.postDelayed(runnable, delayInMillis);
    }

    public void hideSoftKeyboard(final View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    static boolean isRoboDevice() {
        return Build.MODEL.equals("MOCK_MODEL");
    }

    @Override
    public boolean isFinishing() {
        if(isRoboDevice()) {
            // when running in a Robolectric unit test framework
            return false;
        }

        return super.isFinishing();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Other items return false without reaching the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so a layout set there is already in place. The toolbar becomes the
        // action bar only when the layout contains my_toolbar.
        if(findViewById(R.id.my_toolbar) != null) {
            LOGGER.debug("found toolbar");
            final Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
        }
    }

    public static Context setNewLocale(Context currentContext, String newLocale) {

        Locale locale = new Locale(newLocale);
        // Changes the process-wide default locale. It then returns a new context built from a copy
        // of the configuration that carries the locale, while currentContext keeps its own
        // configuration.
        Locale.setDefault(locale);
        Resources resources = currentContext.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);

        return currentContext.createConfigurationContext(configuration);
    }

    public final void toastMessage(final int code) {
        toastMessage(getString(code));
    }

    public void toastMessage(final String msg) {

        // Posted to the UI thread, so it can be called from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int LONG_TOAST_MIN_LENGTH = 32;
                // Messages under 32 characters get a short toast and longer ones a long toast. For
                // example, a 31-character text shows briefly and a 40-character text shows longer.
                int toastLength = msg.length() < LONG_TOAST_MIN_LENGTH ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;

                Toast.makeText(BaseActivity.this, msg, toastLength).show();
                LOGGER.debug("toastMessage: {}", msg);
            }
        });
    }
}
