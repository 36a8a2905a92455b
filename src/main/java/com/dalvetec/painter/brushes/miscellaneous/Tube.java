/*
 * A DoubleStandard preset whose load fills in the key "TUBE" and fixed defaults before the parent
 * reads the saved values, and whose save writes under that key.
 */
package com.dalvetec.painter.brushes.miscellaneous;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.DoubleStandard;
import com.dalvetec.painterfull.PainterMain;

public class Tube extends DoubleStandard {

    @Override
    public Brush copy() {
        // The copy is loaded from PainterMain.prefs, so it takes the saved settings and not this
        // instance's fields.
        Brush copy = new Tube();
        copy.load(PainterMain.prefs);
        return copy;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "TUBE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "TUBE";
        BASE_HEAD = 194;
        TEXTURE_HEAD = 195;
        DEFAULT_SPREAD = 0.4F;
        DEFAULT_HEAD_ROLL = 0;
        DEFAULT_TAPER_ENDS = true;
        DEFAULT_FADE_ENDS = true;
        DEFAULT_PRESSURE_EFFECTS = 2;
        super.load(prefs);
    }

}
