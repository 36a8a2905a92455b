/*
 * Calligraphy brush preset that defaults to a wider spread of 0.4, head roll and pressure effects
 * set to 2, and pinch turned on.
 */
package com.drabelio.sketch.brushes.calligraphy;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Calligraphy10 extends Standard {
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "CALLIGRAPHY_10";
		super.save(prefs);
	}
	@Override
	public Brush copy() {
		// The copy is a fresh instance loaded from Main.prefs, so it takes the stored settings
		// rather than this object's current field values.
		Brush brush = new Calligraphy10();
		brush.load(Main.prefs);
		return brush;
	}
	@Override
	public void load(SharedPreferences prefs) {
		// All of these must be assigned before super.load, which reads them as the fallbacks.
		PREF_KEY = "CALLIGRAPHY_10";
		BASE_HEAD = "calligraphy10";
		DEFAULT_SPREAD = 0.4f;

		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 2;
		pinch = true;
		super.load(prefs);
	}
}
