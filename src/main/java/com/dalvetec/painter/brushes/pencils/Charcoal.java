/*
 * Charcoal variant of PainterStandard: save and load both set PREF_KEY to "CHARCOAL" so they share
 * one key, and load assigns its defaults before super.load runs, leaving DEFAULT_SIZE_MULTIPLIER
 * at its inherited value.
 */
package com.dalvetec.painter.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class Charcoal extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy is filled from PainterMain.prefs, not from this instance's current fields.
		Brush brush = new Charcoal();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public Charcoal() {
		super();
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "CHARCOAL";

		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "CHARCOAL";
		BASE_HEAD = 206;
		DEFAULT_SPREAD = 1.2f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		
		super.load(prefs);
	}

}
