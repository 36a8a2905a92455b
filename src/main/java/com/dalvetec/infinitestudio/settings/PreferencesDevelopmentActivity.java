/*
 * Shows the development preferences in a plain PreferenceActivity by passing itself and the
 * dialogs from its own factory methods to PreferencesDevelopment.loadLegacyPreferences.
 */
package com.dalvetec.infinitestudio.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.PlannedFeaturesDialog;

@SuppressWarnings("deprecation")
public class PreferencesDevelopmentActivity extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferencesDevelopment.loadLegacyPreferences(this, getNewFeaturesDialog(), getPlannedFeaturesDialog());
    }

    /**
     * Returns a new dialog on every call; a subclass can override this and the next method to
     * supply other dialogs.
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
