/*
 * Activity form of the general preferences. It repeats the fragment's steps itself (inflate the
 * same XML, run its own hook, then bind) rather than calling PreferencesGeneral's loader.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesGeneralActivity extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_general);
        addPreferencesToGeneral();
        Preferences.bindGeneralPreferences(getPreferenceScreen());
    }

    /**
     * Empty hook; a subclass's additions here are already on the screen when binding runs.
     */
    public void addPreferencesToGeneral()
    {

    }
}
