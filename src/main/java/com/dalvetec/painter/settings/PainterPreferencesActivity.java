package com.dalvetec.painter.settings;

import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.PlannedFeaturesDialog;
import com.dalvetec.infinitestudio.settings.PreferencesActivity;
import com.dalvetec.infinitestudio.settings.PreferencesDevelopment;
import com.dalvetec.painter.PainterNewFeaturesDialog;
import com.dalvetec.painter.PainterPlannedFeaturesDialog;

/**
 * The painter's settings: the shared sections plus the language one, with the painter's own
 * what's-new and planned-features dialogs.
 */
public class PainterPreferencesActivity extends PreferencesActivity {

	@Override
	public boolean hasTranslation() {
		// Turns on the language section.
		return true;
	}

	@Override
	public String getDevelopmentFragmentLocationString() {
		// Only the class name is handed over, so the nested fragment has to stay public and static
		// for it to be created from that name.
		return PainterPreferencesDevelopment.class.getName();
	}

	/**
	 * The development header's fragment, handing it the painter's dialogs.
	 */
	public static class PainterPreferencesDevelopment extends PreferencesDevelopment {

		@Override
		public NewFeaturesDialog getNewFeaturesDialog() {
			return new PainterNewFeaturesDialog();
		}

		@Override
		public PlannedFeaturesDialog getPlannedFeaturesDialog() {
			return new PainterPlannedFeaturesDialog();
		}
	}
}
