package com.lanrinex.stopwatchrefree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The eight options, saved in the default preferences that the stopwatch reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options come from the preferences XML and save straight to the default shared
        // preferences.
        addPreferencesFromResource(R.xml.preferences);
    }
}
