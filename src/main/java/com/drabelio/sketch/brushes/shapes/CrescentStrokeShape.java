/*
 * Configures a Standard-based brush with the head name shape_crescent_stroke and the key
 * CRESCENT_STROKE_SHAPE.
 */
package com.drabelio.sketch.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class CrescentStrokeShape extends Standard {

    @Override
    public Brush copy() {
        // Copy builds a new instance and loads it from Main.prefs, so it reflects the stored
        // settings rather than this object's fields.
        Brush copy = new CrescentStrokeShape();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "CRESCENT_STROKE_SHAPE";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        PREF_KEY = "CRESCENT_STROKE_SHAPE";
        BASE_HEAD = "shape_crescent_stroke";
        super.load(prefs);
    }

}
