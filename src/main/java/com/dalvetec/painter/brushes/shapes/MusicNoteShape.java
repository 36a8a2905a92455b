/*
 * Shape brush that keeps its settings under its own preferences key and sets BASE_HEAD to 130
 * before ShapeBrush loads the rest.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

public class MusicNoteShape extends ShapeBrush {
    @Override
    public Brush copy() {
        Brush brush = new MusicNoteShape();
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        // The key is assigned first so that the superclass save runs with this brush's key in
        // place, even with no earlier load.
        PREF_KEY = "MUSIC_NOTE_SHAPE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "MUSIC_NOTE_SHAPE";
        BASE_HEAD = 130;
        super.load(prefs);
    }
}
