/*
 * Standard brush that fixes its PREF_KEY, BASE_HEAD and DEFAULT_ values in load, then defers to
 * the superclass; save and copy use the same key.
 */
package com.drabelio.sketch.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Burlap extends Standard {
    @Override
    public Brush copy() {
        Brush brush = new Burlap();
        brush.load(Main.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Assigned here as well, so save works without a prior load.
        this.PREF_KEY = "BURLAP";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        this.PREF_KEY = "BURLAP";
        this.BASE_HEAD = "s5";
        this.DEFAULT_SPREAD = 1.2f;
        // Burlap is the only brush here with head roll 0; the others use 2.
        this.DEFAULT_HEAD_ROLL = 0;
        this.DEFAULT_PRESSURE_EFFECTS = 1;
        super.load(prefs);
    }
}
