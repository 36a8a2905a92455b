/*
 * Activity form of the workflow preferences that repeats the fragment's steps. It adds the
 * workflow and hardware sections with a hook after each, adds the stylus section only on API 14 or
 * newer, then binds the combined screen.
 */
package com.dalvetec.infinitestudio.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesWorkflowActivity extends PreferenceActivity
{
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_workflow);
        addPreferencesToWorkflow();

        addPreferencesFromResource(R.xml.preferences_hardware);
        addPreferencesToHardware();

        // Below API 14 neither the stylus XML nor the express-key check runs.
        if (Build.VERSION.SDK_INT >= 14)
        {
            addPreferencesFromResource(R.xml.preferences_stylus);
            addPreferencesToStylus();
        }

        Preferences.bindWorkflowPreferences(getPreferenceScreen());
    }

    public void addPreferencesToWorkflow()
    {

    }

    public void addPreferencesToHardware()
    {

    }

    /**
     * Appends express-key preferences when WacomSetup.isAsterix() matches the hardware; on other
     * devices nothing is added.
     */
    @SuppressLint("NewApi")
    public void addPreferencesToStylus()
    {
        if (WacomSetup.isAsterix())
        {
            addPreferencesFromResource(R.xml.wacom_express_keys);
        }
    }
}
