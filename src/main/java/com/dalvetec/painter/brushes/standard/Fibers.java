/*
 * Configures a PainterStandard brush persisted under FIBERS, with head 199 and its defaults fixed
 * before the inherited load.
 */
package com.dalvetec.painter.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterStandard;
import com.dalvetec.painterfull.PainterMain;

/**
 * Extension of the PainterStandard brush.
 */
public class Fibers extends PainterStandard {

	@Override
	public Brush copy() {
		// The new brush's settings come from PainterMain.prefs rather than from this instance.
		Brush brush = new Fibers();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		// The key is assigned here too, so saving does not depend on load having run first.
		PREF_KEY = "FIBERS";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "FIBERS";
		BASE_HEAD = 199;
		DEFAULT_SPREAD = 1.2f;
		DEFAULT_HEAD_ROLL = 2;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
	
}
