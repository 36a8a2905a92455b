/*
 * Keeps PainterStandard's drawing and only supplies its own defaults (spread 4, head roll 1,
 * pressure effects 1) before the saved settings are loaded. copy returns a new instance loaded
 * from the app preferences.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

public class ShapeBrush extends PainterStandard {
	
	public ShapeBrush() {
		super();
	}
	
	@Override
	public Brush copy() {
		Brush brush = new ShapeBrush();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		DEFAULT_SPREAD = 4f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
