/*
 * Builds the general preference screen. The fragment inflates the XML, runs an extension hook,
 * then binds the screen. The static loader inflates and binds for a PreferenceActivity without
 * running the hook.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesGeneral extends PreferenceFragment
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
     * Empty hook called between inflation and binding, so any entries a subclass adds here get
     * bound as well.
     */
    public void addPreferencesToGeneral()
    {

    }

    /**
     * This path never calls addPreferencesToGeneral, so subclass additions from that hook don't
     * appear here.
     */
    public static void loadLegacyPreferences(PreferenceActivity activity)
    {
        activity.addPreferencesFromResource(R.xml.preferences_general);
        Preferences.bindGeneralPreferences(activity.getPreferenceScreen());
    }
}
