/*
 * SquaresGrid is a ShapesGrid brush whose stamp is a 100×100 square centred on the origin, and it
 * stores its settings under its own key. save and load set PREF_KEY first, and load also sets
 * DEFAULT_PRESSURE_EFFECTS to 0, so the inherited logic works with this brush's values.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class SquaresGrid extends ShapesGrid {

	@Override
	public Brush copy() {
		Brush brush = new SquaresGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "SQUARES_GRID";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SQUARES_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

	@Override
	public PathTracer getPath() {
		PathTracer path = new PathTracer();
		// The corners at ±50 make the square's edges 50 units from the centre; drawHead scales the
		// shape from there.
		path.moveTo(-50,-50);
		path.lineTo( 50,-50);
		path.lineTo( 50, 50);
		path.lineTo(-50, 50);
		path.lineTo(-50,-50);
		path.close();
		return path;
	}
}
