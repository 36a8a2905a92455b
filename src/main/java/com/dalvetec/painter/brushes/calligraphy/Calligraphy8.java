/*
 * PainterStandard preset keyed CALLIGRAPHY_8; save and load set PREF_KEY before delegating, and
 * copy loads a new instance from PainterMain.prefs.
 */
package com.dalvetec.painter.brushes.calligraphy;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class Calligraphy8 extends PainterStandard {

	@Override
	public void save(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_8";
		super.save(settings);
	}

	@Override
	public Brush copy() {
		Brush b = new Calligraphy8();
		b.load(PainterMain.prefs);
		return b;
	}

	@Override
	public void load(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_8";
		// Defaults set before super.load runs: BASE_HEAD 107, DEFAULT_SPREAD 0.2, the other two 0.
		BASE_HEAD = 107;
		DEFAULT_SPREAD = 0.2f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(settings);
	}
}
