/*
 * Configures a ShapeBrush stored under TRIANGLE_STROKE_SHAPE, with head number 147 assigned before
 * the inherited load.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the ShapeBrush brush,
 * Triangle shape, outlined
 */
public class TriangleStrokeShape extends ShapeBrush {

	@Override
	public Brush copy() {
		// The stored preferences in PainterMain.prefs supply the copy's state, so unsaved changes
		// on this brush are not carried over.
		Brush brush = new TriangleStrokeShape();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "TRIANGLE_STROKE_SHAPE";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Setting the key before super.load makes the inherited load run with this brush's own
		// key.
		PREF_KEY = "TRIANGLE_STROKE_SHAPE";
		BASE_HEAD = 147;
		super.load(prefs);
	}
	
}
