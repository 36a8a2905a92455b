/*
 * Supplies a circle of radius 50 at the origin as the shape ShapesGrid draws, and stores settings
 * under CIRCLES_GRID with pressure effects defaulting to 0.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class CirclesGrid extends ShapesGrid {

	@Override
	public Brush copy() {
		Brush brush = new CirclesGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY="CIRCLES_GRID";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY="CIRCLES_GRID";
		// Set before super.load so the parent sees this default when it loads.
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

	@Override
	public PathTracer getPath() {
		PathTracer path = new PathTracer();
		path.addCircle(0, 0, 50, Path.Direction.CW);
		return path;
	}
	
}
