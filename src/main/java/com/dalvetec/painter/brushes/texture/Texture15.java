/*
 * Gives the shared Textured brush the TEXTURE_15 preference key and its matching base and texture
 * heads.
 */
package com.dalvetec.painter.brushes.texture;

import android.content.SharedPreferences;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.brushes.master.Textured;
import com.dalvetec.painterfull.PainterMain;

/**
 * Textured brush with the head_texture_15 base (used by the HARD base type) and the head_texture_15a texture.
 */
public class Texture15 extends Textured {

	@Override
	public Brush copy() {
		Brush brush = new Texture15();
		// Loads the new brush from PainterMain.prefs, so unsaved changes on this one are not
		// carried over.
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// Set again on save in case load was never called.
		PREF_KEY = "TEXTURE_15";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "TEXTURE_15";
		BASE_HEAD = PainterHeadTypes.TEXTURE_15;
		TEXTURE_HEAD = PainterHeadTypes.TEXTURE_15A;
		super.load(prefs);
	}

}
