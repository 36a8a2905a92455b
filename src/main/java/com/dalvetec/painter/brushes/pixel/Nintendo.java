/*
 * Defines a PixelBrush preset stored under the NINTENDO key, with pixel size 20 and spread 0.5 as
 * its defaults.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.PixelBrush;
import com.dalvetec.painterfull.PainterMain;

public class Nintendo extends PixelBrush {

	@Override
	public Brush copy() {
		// The copy is loaded from the shared prefs, so it gets the stored settings rather than
		// this instance's current fields.
		Brush brush = new Nintendo();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "NINTENDO";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "NINTENDO";
		DEFAULT_SPREAD = 0.5f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
		pixelSize = 20;
		super.load(prefs);
	}
	

}
