/*
 * Configures a PainterStandard brush under the key AIRBRUSH, supplying its head number and default
 * values before the inherited load reads preferences.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Airbrush extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy reads PainterMain.prefs, so it reflects stored settings rather than this
		// instance's fields.
		Brush brush = new Airbrush();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "AIRBRUSH";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "AIRBRUSH";
		BASE_HEAD = 196;
		// Besides spread 0.8, head roll 2 and pressure effects 1, this brush also sets a size
		// multiplier of 2; all are assigned before super.load runs.
		DEFAULT_SPREAD = .8f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_SIZE_MULTIPLIER = 2;
		super.load(prefs);
	}
	
}
