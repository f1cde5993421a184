package com.ralrevan.common.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralrevan.common.PrefsManager;
import com.ralrevan.ui.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Jobs 15 and 18: the preference screen saves what the user changes; a dialog shows its texts. */
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {

    @Test
    public void preferenceChangeIsSavedAndShownAgain() {
        final ActivityController<UiPrefActivity> screen = Robolectric.buildActivity(UiPrefActivity.class).setup();
        final CompoundButton debugMode = screen.get().findViewById(R.id.pref_debug_mode);
        final boolean changed = !debugMode.isChecked();
        debugMode.performClick();
        screen.pause().stop().destroy();

        final UiPrefActivity again = Robolectric.buildActivity(UiPrefActivity.class).setup().get();
        assertEquals(changed, PrefsManager.getInstance(again).getBooleanValue(again.getString(R.string.pref_key_debug_mode)));
        assertEquals(changed, ((CompoundButton) again.findViewById(R.id.pref_debug_mode)).isChecked());
    }

    @Test
    public void alertDialogShowsTitleAndMessage() {
        final UiPrefActivity activity = Robolectric.buildActivity(UiPrefActivity.class).setup().get();
        SimpleAlertDialog.show(activity, "Title", "Message", null, "alert");
        idleMainLooper();

        final View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).requireView();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
    }
}
