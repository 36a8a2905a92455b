package com.dalvetec.painter.brushes.texture;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.master.Textured;
import com.dalvetec.painterfull.PainterMain;

/**
 * Textured brush with the head_texture_9 base (used by the HARD base type) and the head_texture_9a texture.
 */
public class Texture9 extends Textured {

	@Override
	public Brush copy() {
		// The copy is read back from PainterMain.prefs, so it holds the last saved settings rather
		// than this brush's unsaved ones.
		Brush brush = new Texture9();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// Set before each save and load so the base class works under this brush's own key.
		PREF_KEY = "TEXTURE_9";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "TEXTURE_9";
		BASE_HEAD = PainterHeadTypes.TEXTURE_9;
		TEXTURE_HEAD = PainterHeadTypes.TEXTURE_9A;
		super.load(prefs);
	}

}
