/*
 * Supplies a brush whose shape is a radius-50 circle centred on the origin, and stores its
 * settings under its own preference key.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

public class CircleGrapes extends Brush {

	public PathTracer getPath(){
        
		PathTracer temp = new PathTracer();
		
		temp.addCircle(0, 0, 50, Path.Direction.CW);

		return temp;
	}

	@Override
	public Brush copy() {
		Brush brush = new CircleGrapes();
		brush.load(Main.prefs);
		return brush;
	}

	public void save(SharedPreferences prefs){
		PREF_KEY = "CIRCLE_GRAPES";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		// PREF_KEY is set before super.load because the inherited load reads stored settings under
		// that key.
		PREF_KEY = "CIRCLE_GRAPES";
		super.load(prefs);
	}

}
