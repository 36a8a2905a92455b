/*
 * Calligraphy brush preset keyed as its own entry, using a spread of 0.2 and zero head roll and
 * pressure effects as defaults for Standard's loader.
 */
package com.drabelio.sketch.brushes.calligraphy;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Calligraphy2 extends Standard {
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "CALLIGRAPHY_2";
		super.save(prefs);
	}
	@Override
	public Brush copy() {
		Brush brush = new Calligraphy2();
		brush.load(Main.prefs);
		return brush;
	}
	@Override
	public void load(SharedPreferences prefs) {
		// Both load and save set PREF_KEY, so either one can run first and still use this brush's
		// own key.
		PREF_KEY = "CALLIGRAPHY_2";
		BASE_HEAD = "calligraphy2";
		DEFAULT_SPREAD = 0.2f;

		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}
}
