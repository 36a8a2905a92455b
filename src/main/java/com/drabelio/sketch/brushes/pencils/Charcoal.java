/*
 * A charcoal variant of the Standard brush that supplies its preference key, base head name and
 * default spread, head roll and pressure settings, and hands the actual saving and loading to
 * Standard.
 */
package com.drabelio.sketch.brushes.pencils;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Charcoal extends Standard{

    @Override
    public Brush copy() {
        Brush b = new Charcoal();
        b.load(Main.prefs);
        return b;
    }

    @Override
    public void save(SharedPreferences savePreference) {
        PREF_KEY = "CHARCOAL";
        super.save(savePreference);
    }

    @Override
    public void load(SharedPreferences savePreference) {
        // Unlike the pencils, no DEFAULT_SIZE_MULTIPLIER is set here, so Standard's value stays in
        // effect.
        PREF_KEY = "CHARCOAL";
        BASE_HEAD = "p4";
        DEFAULT_SPREAD = 1.2f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_PRESSURE_EFFECTS = 1;
        super.load(savePreference);
    }
}
