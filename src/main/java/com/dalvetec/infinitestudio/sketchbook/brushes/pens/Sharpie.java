/*
 * VectorPen preset with its own preference key, no pressure effects by default, a 0.25 size
 * multiplier, and both taper and pinch off, so speed does not thin the line.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

//a pen
public class Sharpie extends VectorPen
{
	@Override
	public Brush copy() {
		Brush b = new Sharpie();
		b.load(Main.prefs);
		return b;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SHARPIE";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SHARPIE";
		DEFAULT_PRESSURE_EFFECTS	= 0;
		DEFAULT_SIZE_MULTIPLIER		= .25f;
		taper = false;
		pinch = false;
		super.load(prefs);
	}
}
