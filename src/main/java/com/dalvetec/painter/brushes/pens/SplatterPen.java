package com.dalvetec.painter.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.pens.VectorPen;
import com.dalvetec.painterfull.PainterMain;

/**
 * VectorPen that keeps the base stroke drawing and only changes settings: save and load share the
 * "QUILL" key, and load sets a 0.10 size multiplier, turns taper off and pinch on, then calls
 * super.load.
 */
public class SplatterPen extends VectorPen {

	/**
	 * This copy creates a SplatterPen and loads it from the shared app preferences.
	 */
	@Override
	public Brush copy() {
		Brush brush = new SplatterPen();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public SplatterPen() {
		super();
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "QUILL";
		super.save(prefs);
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "QUILL";
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_SIZE_MULTIPLIER = 0.10f;
		taper = false;
		pinch = true;
		super.load(prefs);
	}

}
