/*
 * Gives the inherited grid brush a radius-50 circle centred on the origin as its shape, and saves
 * and loads its settings under its own key.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

public class CirclesGrid extends ShapesGrid {

	@Override
	public Brush copy() {
		Brush brush = new CirclesGrid();
		brush.load(Main.prefs);
		return brush;
	}
	
	public void save(SharedPreferences prefs){
		PREF_KEY = "CIRCLES_GRID";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		PREF_KEY = "CIRCLES_GRID";
		// Defaults are assigned before super.load so that the inherited load falls back to zero
		// pressure effects when nothing is stored.
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

	@Override
	public PathTracer getPath(){
		PathTracer temp = new PathTracer();
		temp.addCircle(0, 0, 50, Path.Direction.CW);
		return temp;
	}

}
