/*
 * Shape brush that keeps its settings under its own preferences key and sets BASE_HEAD to 131
 * before ShapeBrush loads the rest.
 */
package com.dalvetec.painter.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ShapeBrush;
import com.dalvetec.painterfull.PainterMain;

public class MusicNoteShape2 extends ShapeBrush {
    @Override
    public Brush copy() {
        Brush brush = new MusicNoteShape2();
        // The copy is filled from the shared PainterMain.prefs, so it matches saved settings, not
        // unsaved changes on this instance.
        brush.load(PainterMain.prefs);
        return brush;
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "MUSIC_NOTE_SHAPE2";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "MUSIC_NOTE_SHAPE2";
        BASE_HEAD = 131;
        super.load(prefs);
    }
}
