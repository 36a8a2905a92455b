/*
 * Configures a PainterStandard brush under the key CLOUDY, with head number 198 and default values
 * set before the inherited load.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Cloudy extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy is filled from the stored PainterMain.prefs, so edits not yet saved on this
		// brush do not appear in it.
		Brush brush = new Cloudy();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "CLOUDY";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key and defaults come first, so super.load runs with spread 1.0, head roll 2 and
		// pressure effects 1 already set.
		PREF_KEY = "CLOUDY";
		BASE_HEAD = 198;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
