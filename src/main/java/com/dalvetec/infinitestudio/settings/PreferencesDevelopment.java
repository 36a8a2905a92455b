/*
 * Loads the development preference XML into a screen and hands that screen to
 * Preferences.bindDevelopmentPreferences with a pair of feature dialogs. The fragment does this in
 * onCreate. The static loader does the same for a PreferenceActivity, using dialogs the caller
 * passes in.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.PlannedFeaturesDialog;
import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesDevelopment extends PreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflation has to come first: the binder gets getPreferenceScreen(), which holds only the
        // preferences added so far.
        addPreferencesFromResource(R.xml.preferences_development);
        Preferences.bindDevelopmentPreferences(getPreferenceScreen(), getNewFeaturesDialog(), getPlannedFeaturesDialog());
    }

    public static void loadLegacyPreferences(PreferenceActivity activity, NewFeaturesDialog newFeaturesDialog, PlannedFeaturesDialog plannedFeaturesDialog)
    {
        activity.addPreferencesFromResource(R.xml.preferences_development);
        Preferences.bindDevelopmentPreferences(activity.getPreferenceScreen(), newFeaturesDialog, plannedFeaturesDialog);
    }

    /**
     * Builds a new dialog on each call. This method and the next are public and not final, so a
     * subclass can override them to pass other dialogs to the binder.
     */
    public NewFeaturesDialog getNewFeaturesDialog()
    {
        return new NewFeaturesDialog();
    }

    public PlannedFeaturesDialog getPlannedFeaturesDialog()
    {
        return new PlannedFeaturesDialog();
    }
}
