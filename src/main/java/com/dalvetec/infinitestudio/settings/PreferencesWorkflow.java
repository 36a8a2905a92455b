/*
 * Builds one workflow screen from up to three XML sections: workflow and hardware always, and
 * stylus only on API 14 or newer, with a hook after each. The stylus hook also adds Wacom express
 * keys when WacomSetup.isAsterix() is true. Binding runs last, over everything added. The static
 * loader for a PreferenceActivity adds only the workflow and hardware sections, with no hooks and
 * no stylus section.
 */
package com.dalvetec.infinitestudio.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.dalvetec.infinitestudio.R;

@SuppressWarnings("deprecation")
public class PreferencesWorkflow extends PreferenceFragment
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

        // Below API 14 both the stylus XML and its hook are skipped; the NewApi lint check is
        // suppressed on this method.
        if (Build.VERSION.SDK_INT >= 14)
        {
            addPreferencesFromResource(R.xml.preferences_stylus);
            addPreferencesToStylus();
        }

        // Binding runs last, so it sees every section added above, including express keys when
        // present.
        Preferences.bindWorkflowPreferences(getPreferenceScreen());
    }

    public void addPreferencesToWorkflow()
    {

    }

    public void addPreferencesToHardware()
    {

    }

    /**
     * Appends the express-key section only when WacomSetup.isAsterix() returns true; on other
     * hardware it adds nothing.
     */
    @SuppressLint("NewApi")
    public void addPreferencesToStylus()
    {
        if (WacomSetup.isAsterix())
        {
            addPreferencesFromResource(R.xml.wacom_express_keys);
        }
    }

    /**
     * Has no SDK check, hooks or stylus section, so this screen holds fewer preferences than the
     * fragment's.
     */
    public static void loadLegacyPreferences(PreferenceActivity activity)
    {
        activity.addPreferencesFromResource(R.xml.preferences_workflow);
        activity.addPreferencesFromResource(R.xml.preferences_hardware);
        Preferences.bindWorkflowPreferences(activity.getPreferenceScreen());
    }
}
