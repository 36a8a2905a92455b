/*
 * Configures a PainterStandard brush stored under BURLAP, with head 197 and its own defaults set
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
public class Burlap extends PainterStandard {

	@Override
	public Brush copy() {
		// A new Burlap is loaded from the shared PainterMain.prefs instead of copying fields from
		// this one.
		Brush brush = new Burlap();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "BURLAP";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "BURLAP";
		BASE_HEAD = 197;
		DEFAULT_SPREAD = 1.2f;
		// Head roll is 0 here, with spread 1.2 and pressure effects 1; all are assigned before
		// super.load runs.
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
