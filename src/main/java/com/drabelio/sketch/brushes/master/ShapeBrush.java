/*
 * A Standard brush whose copy rebuilds itself from the saved preferences and whose load installs
 * its own spread, head-roll and pressure defaults before the base load runs.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;

public class ShapeBrush extends Standard {

	@Override
	public Brush copy(){
		Brush brush = new ShapeBrush();
		brush.load(Main.prefs);
		return brush;
	}

    @Override
    public void save(SharedPreferences prefs){
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs){

		DEFAULT_SPREAD = 4.0f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
    }

}
