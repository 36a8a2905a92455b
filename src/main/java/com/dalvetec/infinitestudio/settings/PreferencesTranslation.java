/*
 * Inflates the language preference XML and binds it through Preferences.bindLanguagePreferences,
 * either inside a fragment or, through the static loader, inside a PreferenceActivity.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesTranslation extends PreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_language);
        // Binding receives the screen after inflation, so the language entries exist when they are
        // bound.
        Preferences.bindLanguagePreferences(getPreferenceScreen());
    }

    /**
     * Static, so an activity that doesn't host this fragment can reuse the same inflate-then-bind
     * steps.
     */
    public static void loadLegacyPreferences(PreferenceActivity activity)
    {
        activity.addPreferencesFromResource(R.xml.preferences_language);
        Preferences.bindLanguagePreferences(activity.getPreferenceScreen());
    }
}
