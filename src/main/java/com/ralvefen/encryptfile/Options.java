/*
 * Shows the settings screen from the options XML resource; PreferenceActivity keeps the values in
 * the default shared preferences.
 */
package com.ralvefen.encryptfile;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Options extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
    }
}
