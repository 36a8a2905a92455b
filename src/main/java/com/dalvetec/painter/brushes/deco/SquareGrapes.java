/*
 * SquareGrapes is a Grapes brush whose shape is a closed square centred on the origin, and it
 * saves and loads under its own key. The half-side of 35.35 is about 50/√2, so the corners sit
 * roughly 50 units from the centre, which is the same distance as PolyGrid's outer vertices.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class SquareGrapes extends Grapes {

	@Override
	public Brush copy() {
		Brush brush =  new SquareGrapes();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public PathTracer getPath() {
		PathTracer path = new PathTracer();
		float r = 35.35f;
		path.moveTo(-r, -r);
		path.lineTo(r, -r);
		path.lineTo(r, r);
		path.lineTo(-r, r);
		path.lineTo(-r, -r);
		path.close();
		return path;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// PREF_KEY is set before delegating so the inherited save and load use this brush's keys.
		PREF_KEY = "SQUARE_GRAPES";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "SQUARE_GRAPES";
		super.load(prefs);
	}

}
