package com.ralrevan.common.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrevan.ui.face.R;

/**
 * Only shows the activity_debug_pref layout and keeps no state of its own.
 */
public class UiPrefActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_pref);
    }
}
