/*
 * Gives the grape packer a circle of radius 50 at the origin as its shape and stores its settings
 * under the CIRCLE_GRAPES key.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class CircleGrapes extends Grapes {

	@Override
	public PathTracer getPath() {
		PathTracer temp = new PathTracer();
		// Radius 50 matches the 50-unit base size that Grapes scales each shape from.
		temp.addCircle(0, 0, 50, Path.Direction.CW);
		return temp;
	}

	@Override
	public Brush copy() {
		Brush brush = new CircleGrapes();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// The key must be set before the parent call uses it.
		PREF_KEY = "CIRCLE_GRAPES";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "CIRCLE_GRAPES";
		super.load(prefs);
	}
}
