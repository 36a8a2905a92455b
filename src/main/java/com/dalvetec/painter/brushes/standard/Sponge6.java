/*
 * Configures a PainterStandard brush persisted under SPONGE_6, with head 153 and its defaults
 * fixed before the inherited load.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Sponge6 extends PainterStandard {

	@Override
	public Brush copy() {
		// The new brush is loaded from the shared PainterMain.prefs rather than copied from this
		// object's fields.
		Brush brush = new Sponge6();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_6";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_6";
		// Head 153, spread 1.0, head roll 2 and pressure effects 1 are all assigned before
		// super.load runs.
		BASE_HEAD = 153;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
