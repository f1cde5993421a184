package com.ralrevan.common.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrevan.common.PrefsManager;
import com.ralrevan.ui.face.R;

/**
 * Shows the activity_debug_pref layout and keeps no state of its own: its switch shows and saves the
 * debug-mode preference through PrefsManager.
 */
public class UiPrefActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_pref);

        final PrefsManager prefs = PrefsManager.getInstance(this);
        final String debugModeKey = getString(R.string.pref_key_debug_mode);
        final CompoundButton debugMode = findViewById(R.id.pref_debug_mode);
        debugMode.setChecked(prefs.getBooleanValue(debugModeKey));
        debugMode.setOnCheckedChangeListener((button, checked) -> prefs.putValue(debugModeKey, checked));
    }
}
