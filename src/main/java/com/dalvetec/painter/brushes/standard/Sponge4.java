/*
 * Configures a PainterStandard brush stored under SPONGE_4, setting head 151 and defaults before
 * the inherited load reads preferences.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Sponge4 extends PainterStandard {

	@Override
	public Brush copy() {
		// A fresh Sponge4 reads the shared PainterMain.prefs instead of copying this instance's
		// fields.
		Brush brush = new Sponge4();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_4";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_4";
		// Head 151, spread 1.0, head roll 2 and pressure effects 1 must be in place before
		// super.load runs.
		BASE_HEAD = 151;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
