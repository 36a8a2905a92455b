/*
 * Sets up a brush whose settings live under the "TUBE" key: load fills in the key, head names and
 * default values before the parent load reads the file, and copy builds a fresh instance loaded
 * from Main.prefs.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.DoubleStandard;

public class Tube extends DoubleStandard {


    @Override
    public Brush copy() {
        Brush copy = new Tube();
        copy.load(Main.prefs);
        return copy;
    }

    @Override
    public void save(SharedPreferences file) {
        // The key is set here as well, so saving works on an instance that was never loaded.
        PREF_KEY = "TUBE";
        super.save(file);
    }

    @Override
    public void load(SharedPreferences file) {
        PREF_KEY = "TUBE";
        BASE_HEAD = "s9";
        TEXTURE_HEAD = "s10";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 0;
        DEFAULT_TAPER_ENDS = true;
        DEFAULT_FADE_ENDS = true;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(file);
    }

}
