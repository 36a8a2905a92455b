/*
 * Standard brush whose load assigns a fixed PREF_KEY, BASE_HEAD and DEFAULT_ values ahead of the
 * superclass load; save and copy share that key.
 */
package com.drabelio.sketch.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Scratchy extends Standard {
    @Override
    public Brush copy() {
        Brush brush = new Scratchy();
        brush.load(Main.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Repeated here so saving works on an instance that was never loaded.
        this.PREF_KEY = "SCRATCHY";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        this.PREF_KEY = "SCRATCHY";
        this.BASE_HEAD = "s4";
        this.DEFAULT_SPREAD = 1.0f;
        this.DEFAULT_HEAD_ROLL = 2;
        this.DEFAULT_PRESSURE_EFFECTS = 1;
        // Must come last so the superclass sees the values above.
        super.load(prefs);
    }
}
