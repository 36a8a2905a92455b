/*
 * Configures a shape brush with the head name shape_music_note2, stored under its own key
 * MUSIC_NOTE_SHAPE2.
 */
package com.drabelio.sketch.brushes.shapes;

import android.content.SharedPreferences;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ShapeBrush;

public class MusicNoteShape2 extends ShapeBrush {

    @Override
    public Brush copy() {
        Brush copy = new MusicNoteShape2();
        copy.load(Main.prefs);
        return copy;
    }

    public void save(SharedPreferences prefs) {
        PREF_KEY = "MUSIC_NOTE_SHAPE2";
        super.save(prefs);
    }

    public void load(SharedPreferences prefs) {
        // The key is set before super.load, which then runs with this key and the head name below.
        PREF_KEY = "MUSIC_NOTE_SHAPE2";
        BASE_HEAD = "shape_music_note2";
        super.load(prefs);
    }

}
