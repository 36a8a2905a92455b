/*
 * Thick oil brush built on DoubleStandard, which takes a second texture head in addition to the
 * base head.
 */
package com.drabelio.sketch.brushes.paintbrushes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.DoubleStandard;

public class ThickOil extends DoubleStandard
{
    /**
     * The copy loads its settings from Main.prefs, not from this instance.
     */
    public Brush copy()
    {
        Brush b = new ThickOil();
        b.load(Main.prefs);
        return b;
    }

    public void save(SharedPreferences p)
    {
        // Setting the key before super.save keeps the stored settings under "THICK_OIL".
        PREF_KEY = "THICK_OIL";
        super.save(p);
    }

    public void load(SharedPreferences p)
    {
        PREF_KEY = "THICK_OIL";
        BASE_HEAD = "t1";
        // Base head "t1" and texture head "t2", plus a lower spread of 0.4, are assigned before
        // super.load runs with them.
        TEXTURE_HEAD = "t2";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_TAPER_ENDS = true;
        DEFAULT_FADE_ENDS = true;
        DEFAULT_BLEND_MIX_IN = true;
        DEFAULT_BLEND_MIX_AMOUNT = 0.5f;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(p);
    }
}
