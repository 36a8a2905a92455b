/*
 * Gives ShapesGrid a 100 by 100 square centred on the origin to stamp at grid points, and keeps
 * its settings under its own key.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

public class SquaresGrid extends ShapesGrid {
	
	@Override
	public Brush copy(){
		Brush copy = new SquaresGrid();
		copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public void save(SharedPreferences prefs){
		PREF_KEY = "SQUARES_GRID";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs){
		PREF_KEY = "SQUARES_GRID";
		// The pressure-effects default is assigned before super.load runs.
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}
	
	@Override
	public PathTracer getPath(){
		PathTracer temp = new PathTracer();
		temp.moveTo(-50, -50);
		temp.lineTo(50, -50);
		temp.lineTo(50, 50);
		temp.lineTo(-50, 50);
		temp.lineTo(-50, -50);
		temp.close();
		return temp;
	}
}
