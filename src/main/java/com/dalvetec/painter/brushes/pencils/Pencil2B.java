/*
 * Pencil variant of PainterStandard: save and load both use the "PENCIL_2B" key, and load assigns
 * BASE_HEAD and the defaults, here a 0.5 size multiplier, before super.load runs with them in
 * place.
 */
package com.dalvetec.painter.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class Pencil2B extends PainterStandard {

	@Override
	public Brush copy() {
		// The copy is filled from PainterMain.prefs, not from this instance's current fields.
		Brush brush = new Pencil2B();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public Pencil2B() {
		super();
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PENCIL_2B";

		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PENCIL_2B";
		BASE_HEAD = 113;
		DEFAULT_SIZE_MULTIPLIER = 0.5f;
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 2;
		
		super.load(prefs);
	}

}
