/*
 * Configures a PainterStandard brush stored under GOTHIC, setting head 200 and default values
 * before the inherited load reads preferences.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Gothic extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy is built by loading from the shared PainterMain.prefs, not by copying this
		// object's fields.
		Brush brush = new Gothic();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "GOTHIC";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "GOTHIC";
		BASE_HEAD = 200;
		// Spread 1.0, head roll 2 and pressure effects 1 are assigned before super.load runs.
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
