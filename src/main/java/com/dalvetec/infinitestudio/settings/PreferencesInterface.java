/*
 * Builds the interface preference screen from the color XML resource. The fragment runs an
 * extension hook between inflation and binding. The static loader inflates and binds for a
 * PreferenceActivity and skips the hook.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesInterface extends PreferenceFragment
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
     * Empty hook called before bindInterfacePreferences, so preferences a subclass adds here are
     * bound along with the rest.
     */
    public void addPreferencesToInterface()
    {

    }

    /**
     * Unlike onCreate, this path never calls addPreferencesToInterface.
     */
    public static void loadLegacyPreferences(PreferenceActivity activity)
    {
        activity.addPreferencesFromResource(R.xml.preferences_color);
        Preferences.bindInterfacePreferences(activity.getPreferenceScreen());
    }
}
