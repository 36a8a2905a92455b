/*
 * Sets up the flat oil brush as a PainterStandard that differs only in its preference key and
 * defaults, including base head 205.
 */
package com.dalvetec.painter.brushes.paintbrushes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class FlatOil extends PainterStandard {

	public Brush copy() {
		Brush brush = new FlatOil();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "FLAT_OIL";
		super.save(prefs);
	}

	/**
	 * The key and defaults are assigned before super.load, so they are in place when it reads the
	 * preset.
	 */
	public void load(SharedPreferences prefs) {
		PREF_KEY = "FLAT_OIL";
		BASE_HEAD = 205;
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_TAPER_ENDS = true;
		DEFAULT_FADE_ENDS = true;
		DEFAULT_BLEND_MIX_IN = true;
		DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
	}

}
