/*
 * Oil brush with a flat head, built entirely from Standard using its own preference key and
 * defaults.
 */
package com.drabelio.sketch.brushes.paintbrushes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class FlatOil extends Standard
{
    /**
     * Loads from Main.prefs, so the copy reflects saved settings only.
     */
    public Brush copy()
    {
        Brush b = new FlatOil();
        b.load(Main.prefs);
        return b;
    }

    public void save(SharedPreferences p)
    {
        // The key is set here too, because super.save reads it.
        PREF_KEY = "FLAT_OIL";
        super.save(p);
    }

    public void load(SharedPreferences p)
    {
        PREF_KEY = "FLAT_OIL";
        // Head "p7" and the defaults must be set before super.load, which runs with these values
        // in place.
        BASE_HEAD = "p7";
        DEFAULT_SPREAD = 0.8f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_TAPER_ENDS = true;
        DEFAULT_FADE_ENDS = true;
        DEFAULT_BLEND_MIX_IN = true;
        DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(p);
    }
}
