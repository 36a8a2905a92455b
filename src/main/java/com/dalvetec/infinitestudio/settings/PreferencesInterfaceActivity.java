/*
 * Activity form of the interface preferences that does the fragment's steps itself: inflate the
 * color XML, run a hook, then bind the whole screen.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesInterfaceActivity extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_color);
        addPreferencesToInterface();
        Preferences.bindInterfacePreferences(getPreferenceScreen());
    }

    /**
     * Empty hook; a subclass can add preferences here before they are bound.
     */
    public void addPreferencesToInterface()
    {

    }
}
