/*
 * VectorPen preset with its own preference key, no pressure effects by default, a 0.2 size
 * multiplier, no taper and pinch on, so the line thins as drawing speed rises.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

//a pen
public class Quill extends VectorPen
{
	@Override
	public Brush copy() {
		Brush b = new Quill();
		b.load(Main.prefs);
		return b;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "QUILL";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "QUILL";
		DEFAULT_PRESSURE_EFFECTS	= 0;
		DEFAULT_SIZE_MULTIPLIER		= .2f;
		taper = false;
		pinch = true;
		super.load(prefs);
	}
}
