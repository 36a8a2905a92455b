/*
 * Pixel brush that fixes its own preferences key, default spread, head roll and pressure effects,
 * then leaves saving and loading to PixelBrush.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.PixelBrush;
import com.dalvetec.painterfull.PainterMain;

public class Sega extends PixelBrush {



    @Override
    public Brush copy() {
        Brush brush = new Sega();
        // The copy's settings come from the shared PainterMain.prefs, not from this instance, so
        // unsaved changes here are not carried over.
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "SEGA";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "SEGA";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 0;
        DEFAULT_PRESSURE_EFFECTS = 2;
        // pixelSize is reset to 10 on every load, before super.load runs.
        pixelSize = 10;
        super.load(prefs);
    }

}
