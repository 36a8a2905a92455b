/*
 * Sharpie preset over VectorPen with taper and pinch off, no pressure effects and a 0.25 size
 * multiplier, slightly wider than Quill's 0.2.
 */
package com.drabelio.sketch.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class Sharpie extends VectorPen {

    @Override
    public Brush copy() {
        Brush b = new Sharpie();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        // The key is set again before saving, so save works on an instance where load has not run.
        PREF_KEY = "SHARPIE";
        super.save(savePreference);
    }

    @Override
    public void load(SharedPreferences savePreference) {
        PREF_KEY = "SHARPIE";
        DEFAULT_PRESSURE_EFFECTS = 0;
        DEFAULT_SIZE_MULTIPLIER = 0.25f;
        taper = false;
        pinch = false;
        super.load(savePreference);
    }
}
