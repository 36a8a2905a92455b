/*
 * PainterStandard preset keyed CALLIGRAPHY_4; save and load set PREF_KEY before delegating, and
 * copy loads a new instance from PainterMain.prefs.
 */
package com.dalvetec.painter.brushes.calligraphy;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class Calligraphy4 extends PainterStandard {

	@Override
	public void save(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_4";
		super.save(settings);
	}

	@Override
	public Brush copy() {
		Brush b = new Calligraphy4();
		b.load(PainterMain.prefs);
		return b;
	}

	@Override
	public void load(SharedPreferences settings) {
		PREF_KEY = "CALLIGRAPHY_4";
		// Defaults set before super.load runs: BASE_HEAD 103, DEFAULT_SPREAD 0.2, the other two 0.
		BASE_HEAD = 103;
		DEFAULT_SPREAD = 0.2f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(settings);
	}
}
