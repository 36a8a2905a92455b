/*
 * Sets up a ShapeBrush stored under the key STAR_STROKE_SHAPE, assigning the key and head number
 * before each inherited save or load.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the ShapeBrush brush,
 * Star shape with outline
 */
public class StarStrokeShape extends ShapeBrush {

	@Override
	public Brush copy() {
		// The new brush takes its settings from the shared PainterMain.prefs, not from this
		// instance's fields.
		Brush brush = new StarStrokeShape();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "STAR_STROKE_SHAPE";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// These are assigned before super.load so that the inherited load runs with them in place.
		PREF_KEY = "STAR_STROKE_SHAPE";
		BASE_HEAD = 144;
		super.load(prefs);
	}
	
}
