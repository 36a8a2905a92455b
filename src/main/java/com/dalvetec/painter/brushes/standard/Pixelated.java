/*
 * Configures a PainterStandard brush under PIXELATED, with head number 201 and defaults assigned
 * before the inherited load runs.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Pixelated extends PainterStandard {

	@Override
	public Brush copy() {
		// The settings of the new Pixelated come from PainterMain.prefs, so they match the last
		// stored state rather than this brush.
		Brush brush = new Pixelated();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PIXELATED";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PIXELATED";
		BASE_HEAD = 201;
		// Spread here is 1.2, with head roll 2 and pressure effects 1, all set before super.load.
		DEFAULT_SPREAD = 1.2f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
