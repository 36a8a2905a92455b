/*
 * Shape brush that keeps its settings under its own preferences key and otherwise leaves loading
 * and saving to ShapeBrush.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

public class DashShape extends ShapeBrush {
    @Override
    public Brush copy() {
        Brush brush = new DashShape();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "DASH_SHAPE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        // Unlike the other shapes here, no BASE_HEAD is assigned, so it keeps whatever value it
        // already holds when super.load runs.
        PREF_KEY = "DASH_SHAPE";
        super.load(prefs);
    }
}
