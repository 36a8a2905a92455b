/*
 * Standard brush whose load assigns a fixed PREF_KEY, BASE_HEAD and DEFAULT_ values before the
 * superclass load runs; save and copy use the same key.
 */
package com.drabelio.sketch.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Airbrush extends Standard {
    @Override
    public Brush copy() {
        Brush brush = new Airbrush();
        brush.load(Main.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Set here too, so saving works on an instance whose load never ran.
        this.PREF_KEY = "AIRBRUSH";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        this.PREF_KEY = "AIRBRUSH";
        this.BASE_HEAD = "s1";
        this.DEFAULT_SPREAD = 0.8f;
        this.DEFAULT_HEAD_ROLL = 2;
        this.DEFAULT_PRESSURE_EFFECTS = 1;
        // Only Airbrush assigns DEFAULT_SIZE_MULTIPLIER; like every field above, it must be set
        // before super.load.
        this.DEFAULT_SIZE_MULTIPLIER = 2.0f;
        super.load(prefs);
    }
}
