/*
 * Shape brush that keeps its settings under its own preferences key and sets BASE_HEAD to 137
 * before ShapeBrush loads the rest.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

public class PentagonStrokeShape extends ShapeBrush {
    @Override
    public Brush copy() {
        Brush brush = new PentagonStrokeShape();
        // The new brush reads no field of this one; its settings come only from the shared
        // PainterMain.prefs.
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "PENTAGON_STROKE_SHAPE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "PENTAGON_STROKE_SHAPE";
        BASE_HEAD = 137;
        super.load(prefs);
    }
}
