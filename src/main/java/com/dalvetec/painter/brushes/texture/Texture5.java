package com.dalvetec.painter.brushes.texture;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.master.Textured;
import com.dalvetec.painterfull.PainterMain;

/**
 * Textured brush with the head_texture_5 base (used by the HARD base type) and the head_texture_5a texture.
 */
public class Texture5 extends Textured {

	@Override
	public Brush copy() {
		// The copy is read back from PainterMain.prefs, so it holds the last saved settings rather
		// than this brush's unsaved ones.
		Brush brush = new Texture5();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// Set before each save and load so the base class works under this brush's own key.
		PREF_KEY = "TEXTURE_5";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "TEXTURE_5";
		BASE_HEAD = PainterHeadTypes.TEXTURE_5;
		TEXTURE_HEAD = PainterHeadTypes.TEXTURE_5A;
		super.load(prefs);
	}

}
