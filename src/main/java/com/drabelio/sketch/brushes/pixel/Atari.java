/*
 * Pixel brush that saves its settings under the ATARI key and loads with a 0.8 spread, no head
 * roll, pressure effects 2 and a pixel size of 40. PREF_KEY is set in both save and load, so
 * neither depends on the other running first.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.PixelBrush;

public class Atari extends PixelBrush {

	@Override
	public Brush copy() {
		Brush brush = new Atari();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "ATARI";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "ATARI";
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
		pixelSize = 40;
		super.load(prefs);
	}

}
