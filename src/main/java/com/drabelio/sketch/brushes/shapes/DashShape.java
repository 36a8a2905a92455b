/*
 * Configures a shape brush stored under the key DASH_SHAPE.
 */
package com.drabelio.sketch.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ShapeBrush;

public class DashShape extends ShapeBrush {

    @Override
    public Brush copy() {
        Brush copy = new DashShape();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "DASH_SHAPE";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        // Only the key is set before super.load; BASE_HEAD is left at whatever value the object
        // already holds.
        PREF_KEY = "DASH_SHAPE";
        super.load(prefs);
    }

}
