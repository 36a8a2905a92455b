/*
 * Shows the language preferences in a PreferenceActivity by handing itself to
 * PreferencesTranslation.loadLegacyPreferences once the base onCreate has run.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressWarnings("deprecation")
public class PreferencesTranslationActivity extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferencesTranslation.loadLegacyPreferences(this);
    }
}
