/*
 * Binds the shared Textured brush to the TEXTURE_10 preference key and its two head types, so
 * copy, save and load all use one slot.
 */
package com.dalvetec.painter.brushes.texture;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.master.Textured;
import com.dalvetec.painterfull.PainterMain;

/**
 * Textured brush with the head_texture_10 base (used by the HARD base type) and the head_texture_10a texture.
 */
public class Texture10 extends Textured {

	@Override
	public Brush copy() {
		Brush brush = new Texture10();
		// Settings come from PainterMain.prefs, not from this instance.
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "TEXTURE_10";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Set before super.load so they are in place when it runs.
		PREF_KEY = "TEXTURE_10";
		BASE_HEAD = PainterHeadTypes.TEXTURE_10;
		TEXTURE_HEAD = PainterHeadTypes.TEXTURE_10A;
		super.load(prefs);
	}

}
