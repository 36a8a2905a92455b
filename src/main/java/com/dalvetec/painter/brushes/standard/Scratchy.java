/*
 * Configures a PainterStandard brush persisted under SCRATCHY, with head 202 and its defaults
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
public class Scratchy extends PainterStandard {

	@Override
	public Brush copy() {
		// A fresh Scratchy is loaded from the shared PainterMain.prefs rather than copied field by
		// field from this one.
		Brush brush = new Scratchy();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SCRATCHY";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key and defaults are set first so that super.load runs with them in place.
		PREF_KEY = "SCRATCHY";
		BASE_HEAD = 202;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
