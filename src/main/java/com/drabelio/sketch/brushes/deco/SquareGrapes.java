/*
 * Gives Grapes a square centred on the origin with a half-side of 35.35, so its corners lie about
 * 50 from the centre, since 35.35 times the square root of 2 is about 50. save and load set the
 * key "SQUARE_GRAPES" before handing over to Grapes.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

public class SquareGrapes extends Grapes {
	
	@Override
	public Brush copy(){
		Brush copy = new SquareGrapes();
		copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public PathTracer getPath(){
		PathTracer temp = new PathTracer();
		float r = 35.35f;
		temp.moveTo(-r, -r);
		temp.lineTo(r, -r);
		temp.lineTo(r, r);
		temp.lineTo(-r, r);
		temp.lineTo(-r, -r);
		temp.close();
		return temp;
	}
	
	@Override
	public void save(SharedPreferences prefs){
		PREF_KEY = "SQUARE_GRAPES";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs){
		PREF_KEY = "SQUARE_GRAPES";
		super.load(prefs);
	}
}
