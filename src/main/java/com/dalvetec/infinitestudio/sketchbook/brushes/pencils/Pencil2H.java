/*
 * Pencil2H preset of the Standard brush: load sets its preference key and its default head, size,
 * spread, roll and pressure values before the parent load runs, and save sets the same key before
 * the parent save.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.Standard;

public class Pencil2H extends Standard
{

	@Override
	public Brush copy() {
		Brush b = new Pencil2H();
		b.load(Main.prefs);
		return b;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "PENCIL_2H";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "PENCIL_2H";
		BASE_HEAD					= 2;
		DEFAULT_SIZE_MULTIPLIER		= .2f;
		DEFAULT_SPREAD				= .8f;
		DEFAULT_HEAD_ROLL			= 2;
		DEFAULT_PRESSURE_EFFECTS	= 2;
		super.load(prefs);
	}
}
