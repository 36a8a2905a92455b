/*
 * Standard brush whose load fixes PREF_KEY, BASE_HEAD and DEFAULT_ values ahead of the superclass
 * load; save and copy share that key.
 */
package com.drabelio.sketch.brushes.standard;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Sponge4 extends Standard {
    @Override
    public Brush copy() {
        Brush brush = new Sponge4();
        brush.load(Main.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        // Set here as well, so saving does not need an earlier load.
        this.PREF_KEY = "SPONGE_4";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        this.PREF_KEY = "SPONGE_4";
        this.BASE_HEAD = "sponge_4";
        this.DEFAULT_SPREAD = 1.0f;
        this.DEFAULT_HEAD_ROLL = 2;
        this.DEFAULT_PRESSURE_EFFECTS = 1;
        // Must follow the assignments above so the superclass uses them.
        super.load(prefs);
    }
}
