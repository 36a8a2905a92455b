/*
 * Sets up the Standard brush as a 2H pencil, whose copy is a new instance loaded from Main.prefs
 * rather than a clone of this one's fields.
 */
package com.drabelio.sketch.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Pencil2H extends Standard{

    @Override
    public Brush copy() {
        Brush b = new Pencil2H();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "PENCIL_2H";
        super.save(savePreference);
    }

    @Override
    public void load(SharedPreferences savePreference) {
        // PREF_KEY is assigned in both save and load, so either works on a fresh instance; 0.4 is
        // below HB's 0.45.
        PREF_KEY = "PENCIL_2H";
        BASE_HEAD = "pencil2h";
        DEFAULT_SIZE_MULTIPLIER = 0.4f;
        DEFAULT_SPREAD = 0.8f;
        DEFAULT_HEAD_ROLL = 2;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(savePreference);
    }
}
