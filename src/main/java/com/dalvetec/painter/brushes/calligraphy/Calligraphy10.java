/*
 * PainterStandard preset keyed CALLIGRAPHY_10; save and load set PREF_KEY before delegating, and
 * copy loads a new instance from PainterMain.prefs.
 */
package com.dalvetec.painter.brushes.calligraphy;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class Calligraphy10 extends PainterStandard {

	@Override
	public void save(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_10";
		super.save(settings);
	}

	@Override
	public Brush copy() {
		Brush b = new Calligraphy10();
		b.load(PainterMain.prefs);
		return b;
	}

	@Override
	public void load(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_10";
		// Defaults set before super.load runs: BASE_HEAD 109, DEFAULT_SPREAD 0.4, the other two 2,
		// and pinch on.
		BASE_HEAD = 109;
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 2;
		pinch = true;
		super.load(settings);
	}
}
