/*
 * Sets up the thick oil brush on DoubleStandard with its own preference key and defaults, using
 * base head 203 and texture head 204.
 */
package com.dalvetec.painter.brushes.paintbrushes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.DoubleStandard;
import com.dalvetec.painterfull.PainterMain;

public class ThickOil extends DoubleStandard {

	public Brush copy() {
		Brush brush = new ThickOil();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "THICK_OIL";
		super.save(prefs);
	}

	/**
	 * The key and both head numbers are assigned before super.load, so they are in place when it
	 * reads the preset.
	 */
	public void load(SharedPreferences prefs) {
		PREF_KEY = "THICK_OIL";
		BASE_HEAD = 203;
		TEXTURE_HEAD = 204;
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_TAPER_ENDS = true;
		DEFAULT_FADE_ENDS = true;
		DEFAULT_BLEND_MIX_IN = true;
		DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
	}

}
