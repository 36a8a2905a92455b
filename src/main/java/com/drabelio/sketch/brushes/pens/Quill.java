/*
 * Quill preset over VectorPen: fixed key, 0.2 size multiplier, no pressure effects, taper off and
 * pinch on, all set before VectorPen's load runs.
 */
package com.drabelio.sketch.brushes.pens;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class Quill extends VectorPen {

    @Override
    public Brush copy() {
        // Built fresh and loaded from Main.prefs rather than copied from this instance's fields.
        Brush b = new Quill();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "QUILL";
        super.save(savePreference);
    }

    @Override
    public void load(SharedPreferences savePreference) {
        PREF_KEY = "QUILL";
        DEFAULT_PRESSURE_EFFECTS = 0;
        DEFAULT_SIZE_MULTIPLIER = 0.2f;
        taper = false;
        pinch = true;
        super.load(savePreference);
    }
}
