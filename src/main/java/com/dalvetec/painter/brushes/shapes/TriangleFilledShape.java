/*
 * Configures a ShapeBrush persisted under TRIANGLE_FILLED_SHAPE, fixing its key and head number
 * before the inherited save and load run.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the ShapeBrush brush,
 * Triangle shape, filled
 */
public class TriangleFilledShape extends ShapeBrush {

	@Override
	public Brush copy() {
		// The result is a fresh instance loaded from the shared PainterMain.prefs rather than a
		// field-by-field copy of this one.
		Brush brush = new TriangleFilledShape();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "TRIANGLE_FILLED_SHAPE";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// The key and head must be in place before super.load, which runs with these values set.
		PREF_KEY = "TRIANGLE_FILLED_SHAPE";
		BASE_HEAD = 146;
		super.load(prefs);
	}
	
}
