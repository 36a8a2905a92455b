/*
 * Configures a pixel brush with a pixel size of 10, a spread default of .4 and its own preferences
 * key.
 */
package com.drabelio.sketch.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.PixelBrush;

public class Sega extends PixelBrush {

    @Override
    public Brush copy() {
        Brush copy = new Sega();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "SEGA";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "SEGA";
        // These are assigned before super.load so the inherited loading sees them, and a new
        // instance from copy gets them the same way.
        DEFAULT_SPREAD = .4f;
        DEFAULT_HEAD_ROLL = 0;
        DEFAULT_PRESSURE_EFFECTS = 2;
        pixelSize = 10;
        super.load(prefs);
    }

}
