package com.ralrevan.camera;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.ralrevan.common.ui.UiPrefActivity;
import com.ralrevan.ui.face.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The start's calls on the SDK itself (StartApp passes words that begin with "Sdk" or "Cloud"):
 * init, local enrollment and authentication, the preferences screen, DataInspector's counts and a
 * cloud sync against the local replacements.
 */
public final class SdkCalls {

    private SdkCalls() {
    }

    /** Starts the cloud replacements when a run's calls use them; before any enrollment. */
    public static void prepare(Iterable<String> calls) throws Exception {
        for (String call : calls) {
            if (call.trim().startsWith("Cloud")) {
                CloudHosts.start(RuntimeEnvironment.getApplication());
                return;
            }
        }
    }

    /** foreground: the app's started activity, which "Cloud sync" sends to the background and back */
    public static String run(String[] words, ActivityController<?> foreground) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        switch (words[0] + " " + words[1]) {
            case "Sdk prefs": {
                final ActivityController<UiPrefActivity> screen = Robolectric.buildActivity(UiPrefActivity.class).setup();
                final CompoundButton debugMode = screen.get().findViewById(R.id.pref_debug_mode);
                if (words.length > 2) {
                    debugMode.setChecked("on".equals(words[2]));
                }
                screen.pause().stop().destroy();
                return "saved " + PreferenceManager.getDefaultSharedPreferences(app).getAll();
            }
            case "Sdk inspect": {
                final DataInspector inspector = new DataInspector(app);
                return "users " + inspector.getDownloadedUserCount() + ", queued " + inspector.getQueuedUserCount()
                        + ", sessions " + inspector.getSessionCount() + ", photos " + inspector.getNumberOfPhotosOnDisk(false)
                        + ", feature maps " + inspector.getNumberOfFeatureMapsOnDisk(false);
            }
            case "Sdk initSDK":
                return "isReady " + SdkDriver.initSDK();
            case "Sdk enroll":
                return SdkDriver.enroll(words[2], words[3], images(words, 4));
            case "Sdk isEnrolled":
                return String.valueOf(SdkDriver.isEnrolled(words[2]));
            case "Sdk authenticate":
                return SdkDriver.authenticate(words[2], images(words, 3));
            case "Cloud sync":
                CloudHosts.sync(foreground);
                return CloudHosts.describe();
            default:
                return "no such call: " + words[0] + " " + words[1];
        }
    }

    private static String[] images(String[] words, int from) {
        return Arrays.copyOfRange(words, from, words.length);
    }
}
