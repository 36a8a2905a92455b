/*
 * Draws a head together with its texture through BrushEngine, with a choice of base head per
 * preset. drawHead builds a matrix that centers the head image on the point and then rotates and
 * scales it. With stylus tilt, it also widens the stamp and fades its color as the pen leans, and
 * the texture opacity can follow the paint alpha. The base type is stored under its own key beside
 * the inherited settings and is mapped to BASE_HEAD before super.load runs. A spinner in the
 * dialog can change it and rebuild the active brush.
 */
package com.dalvetec.painter.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class Textured extends DoubleStandard {
	
	public static final String PREF_BASE_TYPE_ = "PREF_BASE_TYPE_";

	//Base types
	public static final int NONE = 0;
	public static final int SOFT = 1;
	public static final int HARD = 2;

	/**
	 * Uses the same order as the spinner, so a selected position is stored as it is: 0 is NONE, 1
	 * is SOFT and 2 is HARD.
	 */
	public int baseType = SOFT;
	public int DEFAULT_BASE_TYPE = SOFT;

	public Textured() {}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float angle, int color, boolean head) {
		int opacity = textureOpacity;
		if (fadeWithPaint) {
			// Scales the texture opacity by the paint alpha. For example, textureOpacity 200 with
			// alpha 128 gives 200*128/255, which is about 100.
			opacity = (int) (Color.alpha(color) * opacity / 255f);
		}
		float ratio = 1;
		float iw = getWidth();
		float ih = getHeight();
		// Translates so the image center lands on (x, y), then rotates and scales about that same
		// point, so the stamp stays centered.
		matrix.setTranslate(x - iw / 2f, y - ih / 2f);
		matrix.postRotate(angle, x, y);

		if(stylusTilt) {
			ratio = tiltInterp.interpolate(1f,
					Pressure.prevPointer.tilt / 1.2566371f, 1f);
			int a = Color.alpha(color);
			// Fades the paint as ratio grows. Alpha 255 with a ratio of 0.5 gives 255 - 102 = 153,
			// and a ratio of 1 leaves a fifth of the alpha.
			a = (int) (a - (a * .8f * ratio));
			color = Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
			// The extra scale is split between the two axes according to the pen rotation offset
			// by a quarter turn, so the stamp stretches in one direction rather than evenly.
			float sX = (float) (ratio * Math.abs(Math
					.cos(Pressure.prevPointer.rotation + (0.5f * Math.PI))));
			float sY = (float) (ratio * Math.abs(Math
					.sin(Pressure.prevPointer.rotation + (0.5f * Math.PI))));
			matrix.postScale(scale + sX, scale + sY, x, y);
		} else {
			matrix.postScale(scale, scale, x, y);
		}

		BrushEngine.drawHeadAndTexture(canvas, matrix, color, opacity);
		// Without tilt, ratio stays at 1, so the dirty rect reaches 100*scale on each side of the
		// point. With tilt it grows or shrinks with ratio.
		updateStrokeRect(x - (1+ratio)*scale * 50, y - (1+ratio)*scale * 50,
				(1+ratio)*scale * 50 + x, (1+ratio)*scale * 50 + y);
	}


	@Override
	public Brush copy() {
		Brush brush = new Textured();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Read before super.load so BASE_HEAD is already chosen when super.load runs. Only NONE
		// and SOFT assign BASE_HEAD; any other stored value leaves it as it was.
		baseType = prefs.getInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_BASE_TYPE);
		Debugger.print("BASE = " + baseType);
		switch (baseType) {
		case Textured.NONE:
			BASE_HEAD = -1;
			break;
		case Textured.SOFT:
			BASE_HEAD = HeadManager.DEFAULT;
			break;
		}
		super.load(prefs);
	}

	@Override
	public void save(SharedPreferences prefs) {
		Debugger.print("key = " + PREF_KEY);
		// Saves the inherited settings first, then adds the base type in its own commit under the
		// same key pattern that load reads.
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, baseType);
		edit.commit();
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Writes the default base type to preferences. The baseType field keeps its current value
		// until the next load.
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_BASE_TYPE);
		edit.commit();
	}

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		// Initialize tablelayout
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int i = 0;

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView typeText = new TextView(brushDialog.getContext());
		typeText.setText(Strings.get(R.string.base_type));
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		row11.addView(typeText);
		Spinner typeTypes = new Spinner(brushDialog.getContext());
		ArrayAdapter<CharSequence> typeAdapter = new ArrayAdapter<CharSequence>(brushDialog.getContext(),
				android.R.layout.simple_spinner_item, new String[] {
						Strings.get(R.string.none),
						Strings.get(R.string.soft),
						Strings.get(R.string.hard)});
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeTypes.setAdapter(typeAdapter);
		typeTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen position, rebuilds the active brush from this instance and
				// hands it to the stroke view.
				baseType = position;
				BrushManager.brush = Textured.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(Textured.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Preselects the current base type, which works because spinner positions and base type
		// values use the same numbering.
		typeTypes.setSelection(baseType);
		row11.addView(typeTypes);
		tb.addView(row11, i++);
	}

}
