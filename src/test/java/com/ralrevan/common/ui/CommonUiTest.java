/*
 * Robolectric tests of the preference screen and three dialogs. Each test builds an activity
 * through its life cycle and opens a dialog with its static show method. It then idles the main
 * looper so queued work runs, and finds the dialog's fragment by its tag. The preference test
 * builds a second screen instance and expects the value saved by the first to reach both
 * PrefsManager and the new view.
 */
package com.ralrevan.common.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ralrevan.common.PrefsManager;
import com.ralrevan.ui.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Jobs 15 and 18: the preference screen saves what the user changes; the dialogs show, answer and close. */
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {

    @Test
    public void preferenceChangeIsSavedAndShownAgain() {
        final ActivityController<UiPrefActivity> screen = Robolectric.buildActivity(UiPrefActivity.class).setup();
        final CompoundButton debugMode = screen.get().findViewById(R.id.pref_debug_mode);
        // The expected value is taken before the click, so the test holds whatever the stored
        // default is.
        final boolean changed = !debugMode.isChecked();
        debugMode.performClick();
        // Destroying the first screen before building the second makes the second screen read the
        // value back from storage instead of from the old view.
        screen.pause().stop().destroy();

        final UiPrefActivity again = Robolectric.buildActivity(UiPrefActivity.class).setup().get();
        assertEquals(changed, PrefsManager.getInstance(again).getBooleanValue(again.getString(R.string.pref_key_debug_mode)));
        assertEquals(changed, ((CompoundButton) again.findViewById(R.id.pref_debug_mode)).isChecked());
    }

    @Test
    public void alertDialogShowsTitleAndMessage() {
        final UiPrefActivity activity = Robolectric.buildActivity(UiPrefActivity.class).setup().get();
        SimpleAlertDialog.show(activity, "Title", "Message", null, "alert");
        // The fragment is looked up only after the main looper has run its queued work.
        idleMainLooper();

        final View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).requireView();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
    }

    /** Host of the consent dialog; records the answers it is told. */
    public static class ConsentHost extends FragmentActivity implements ConsentDialog.ConsentListener {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onConsentGiven() {
            answers.add("given");
        }

        @Override
        public void onConsentRefused() {
            answers.add("refused");
        }
    }

    @Test
    public void consentCanBeGivenAfterPageLoadedAndIsReportedOnceAcrossRotation() {
        final ActivityController<ConsentHost> host = Robolectric.buildActivity(ConsentHost.class).setup();
        ConsentDialog.show(host.get(), ConsentDialog.DEFAULT_CONSENT_URL);
        idleMainLooper();
        // recreate() replaces the host with a new instance that has its own empty list. This keeps
        // the first instance's list, which must stay empty, while the new instance's list must end
        // with exactly one "given".
        final List<String> beforeRotation = host.get().answers;
        host.recreate();
        idleMainLooper();
        assertEquals(Collections.emptyList(), beforeRotation);
        // This is the dialog fragment restored into the recreated host under the same tag.
        final ConsentDialog dialog = (ConsentDialog) host.get().getSupportFragmentManager().findFragmentByTag("consent_dialog");
        final WebView webView = dialog.requireView().findViewById(R.id.webview);
        final WebViewClient client = shadowOf(webView).getWebViewClient();
        // The test calls the client's callbacks itself to play a page load that starts and then
        // finishes.
        client.onPageStarted(webView, ConsentDialog.DEFAULT_CONSENT_URL, null);
        client.onPageFinished(webView, ConsentDialog.DEFAULT_CONSENT_URL);
        // The host goes through stop and restart before the check, so the button must still be
        // enabled after that cycle.
        host.pause().stop().restart().resume();
        assertTrue(dialog.getPositiveButton().isEnabled());

        dialog.getPositiveButton().performClick();
        idleMainLooper();
        assertEquals(Collections.singletonList("given"), host.get().answers);
    }

    @Test
    public void iconDialogClosesItselfWhileScreenIsStopped() {
        final ActivityController<UiPrefActivity> screen = Robolectric.buildActivity(UiPrefActivity.class).setup();
        IconDialog.show(screen.get(), MessageIcons.CENTER);
        idleMainLooper();
        screen.pause().stop();
        // The clock moves on by the dialog's delay while the screen is stopped, and the fragment
        // must be gone once the screen resumes.
        idleMainLooper(IconDialog.DELAY_MS, TimeUnit.MILLISECONDS);
        screen.restart().resume();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("IconDialog"));
    }
}
