/*
 * Configures a PainterStandard brush under SPONGE_5, with head 152 and default values assigned
 * before the inherited load.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Sponge5 extends PainterStandard {

	@Override
	public Brush copy() {
		// The settings of the copy come from PainterMain.prefs, so edits on this brush that were
		// never saved are not carried over.
		Brush brush = new Sponge5();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_5";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key and defaults are assigned first, so super.load runs with them in place.
		PREF_KEY = "SPONGE_5";
		BASE_HEAD = 152;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
