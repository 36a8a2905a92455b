/*
 * Configures a PainterStandard brush stored under SPONGE_1, with head 148 and defaults set before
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
public class Sponge1 extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy's state is read from PainterMain.prefs, so unsaved changes on this instance are
		// not carried over.
		Brush brush = new Sponge1();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_1";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_1";
		// Head 148, spread 1.0, head roll 2 and pressure effects 1 are all assigned before
		// super.load runs.
		BASE_HEAD = 148;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
