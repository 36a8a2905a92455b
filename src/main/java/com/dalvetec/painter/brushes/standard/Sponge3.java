/*
 * Configures a PainterStandard brush persisted under SPONGE_3, with head 150 and defaults fixed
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
public class Sponge3 extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy is loaded from PainterMain.prefs, so it matches the stored settings rather than
		// this brush's fields.
		Brush brush = new Sponge3();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SPONGE_3";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key and defaults come before super.load, which runs with these values already set.
		PREF_KEY = "SPONGE_3";
		BASE_HEAD = 150;
		DEFAULT_SPREAD = 1.0f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
