/*
 * Configures a ShapeBrush saved under SWIRLY_SHAPE, and gives it head number 145 before the
 * inherited load reads preferences.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the ShapeBrush brush,
 * Swirl shape
 */
public class SwirlyShape extends ShapeBrush {

	@Override
	public Brush copy() {
		// The copy is filled from PainterMain.prefs, so its settings are whatever was last stored,
		// not this object's current values.
		Brush brush = new SwirlyShape();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		// The key is set here as well, so a save works even on a brush that has not been loaded.
		PREF_KEY = "SWIRLY_SHAPE";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SWIRLY_SHAPE";
		BASE_HEAD = 145;
		super.load(prefs);
	}
	
}
