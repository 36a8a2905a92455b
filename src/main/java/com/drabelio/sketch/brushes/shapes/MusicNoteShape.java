/*
 * Configures a shape brush with the head name shape_music_note, stored under MUSIC_NOTE_SHAPE.
 */
package com.drabelio.sketch.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ShapeBrush;

public class MusicNoteShape extends ShapeBrush {

    @Override
    public Brush copy() {
        Brush copy = new MusicNoteShape();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "MUSIC_NOTE_SHAPE";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        // The key and head are set before super.load, so the inherited loading runs with this
        // brush's values.
        PREF_KEY = "MUSIC_NOTE_SHAPE";
        BASE_HEAD = "shape_music_note";
        super.load(prefs);
    }

}
