/*
 * Makes the Standard brush an 8B pencil by setting its key, head and defaults before Standard's
 * load, and its key before Standard's save.
 */
package com.drabelio.sketch.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Pencil8B extends Standard{

    @Override
    public Brush copy() {
        Brush b = new Pencil8B();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "PENCIL_8B";
        super.save(savePreference);
    }

    @Override
    public void load(SharedPreferences savePreference) {
        PREF_KEY = "PENCIL_8B";
        BASE_HEAD = "pencil8b";
        // 0.7 is the largest pencil multiplier, a step of 0.1 above 6B where the other B steps are
        // 0.05.
        DEFAULT_SIZE_MULTIPLIER = 0.7f;
        DEFAULT_SPREAD = 0.8f;
        DEFAULT_HEAD_ROLL = 2;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(savePreference);
    }
}
