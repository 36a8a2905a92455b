/*
 * Configures a PainterStandard brush under SPONGE_2, assigning head 149 and default values before
 * the inherited load.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Sponge2 extends PainterStandard {

	@Override
	public Brush copy() {
		// The new brush gets its settings from the shared PainterMain.prefs, not from this object.
		Brush brush = new Sponge2();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		// The key is set here as well, so a save works even on a brush whose load has not run.
		PREF_KEY = "SPONGE_2";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_2";
		BASE_HEAD = 149;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
