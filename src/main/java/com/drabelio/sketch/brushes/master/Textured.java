/*
 * Configures a double-standard brush whose base head can be none, soft or hard, and stamps that
 * head with a texture whose opacity can follow the paint colour's alpha. The base type lives in
 * shared preferences under a key that combines PREF_KEY and the preset. load maps it to BASE_HEAD
 * before the parent load runs, and save and reset write it after the parent has written its own
 * settings. A spinner in the settings dialog changes the type and rebuilds the active brush, paint
 * and symmetry.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.BrushEngine;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Debugger;

public class Textured extends DoubleStandard {

	/**
	 * Prefix of the preference key that stores the base type, followed by PREF_KEY, "_PRESET_" and
	 * the preset number.
	 */
	public static final String PREF_BASE_TYPE_ = "PREF_BASE_TYPE_";

	/**
	 * Values of baseType; they match the spinner positions none, soft and hard in that order.
	 */
	public static final int NONE = 0, SOFT = 1, HARD = 2;
	public int baseType = SOFT, DEFAULT_BASE_TYPE = SOFT;

	@Override
	public void drawHead(final Canvas canvas, final float x, final float y, final float scale, final float rotation, final int color,
			final boolean drawPaper) {
		// Texture alpha used for this stamp; it falls back to textureOpacity when fading with the
		// paint is off.
		int a = textureOpacity;
		// Scales by the colour's alpha: alpha 128 with textureOpacity 200 gives 128 * 200 / 255 =
		// 100.
		if (fadeWithPaint)
			a = (int) (Color.alpha(color) * textureOpacity / 255f);

		final float w = getWidth();
		final float h = getHeight();

		// Centres the head on (x, y), then rotates and scales it about that same point, so the
		// head turns and grows in place.
		matrix.setTranslate(x - w / 2f, y - h / 2f);
		matrix.postRotate(rotation, x, y);
		matrix.postScale(scale, scale, x, y);

		BrushEngine.drawHeadAndTexture(canvas, matrix, color, a);
		// Records a circle of radius 100 * scale in strokePath at each stamp.
		strokePath.addCircle(x, y, 100f * scale, Path.Direction.CW);
	}

	@Override
	public Brush copy() {
		// The copy reads its settings from the stored preferences, not from this instance's
		// fields.
		final Brush brush = new Textured();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void load(final SharedPreferences prefs) {
		baseType = prefs.getInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_BASE_TYPE);
		Debugger.print("BASE = " + baseType);
		// HARD has no case here, so BASE_HEAD keeps whatever value it already held.
		switch (baseType) {
		case NONE:
			BASE_HEAD = "no head";
			break;
		case SOFT:
			BASE_HEAD = "s1";
			break;
		}
		// BASE_HEAD is assigned before the parent load runs.
		super.load(prefs);
	}

	@Override
	public void save(final SharedPreferences prefs) {
		Debugger.print("key = " + PREF_KEY);
		super.save(prefs);

		final SharedPreferences.Editor edit = prefs.edit();
		// commit writes synchronously, so the value is stored when save returns.
		edit.putInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, baseType);
		edit.commit();
	}

	@Override
	public void resetToDefaultSettings(final SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);

		final SharedPreferences.Editor edit = prefs.edit();
		// Restores only the base type here; the parent reset handles everything else.
		edit.putInt(PREF_BASE_TYPE_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_BASE_TYPE);
		edit.commit();
	}

	@Override
	public void setupDialog(final View v, final CustomStrokeView strokeView) {
		super.setupDialog(v, strokeView);
		int row = 0;
		TextView attTV;

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		final TableRow tr;

		// Base type spinner
		{
			TableLayout tl = (TableLayout) v.findViewById(R.id.brush_attributes_table);
			tr = new TableRow(v.getContext());

			attTV = new TextView(v.getContext());
			attTV.setText(Strings.get(R.string.base_type));
			attTV.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
			tr.addView(attTV);

			final Spinner s = new Spinner(v.getContext());
			final ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(v.getContext(),
					android.R.layout.simple_spinner_item, new String[] { Strings.get(R.string.none), Strings.get(R.string.soft),
							Strings.get(R.string.hard), });

			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(spinnerArrayAdapter);
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
					// The position is used directly as the base type, which relies on the adapter
					// order none, soft, hard matching 0, 1, 2.
					baseType = arg2;
					// Makes this instance the active brush, then rebuilds the paint, saves the
					// previous settings, recreates the brush and re-inits symmetry before handing
					// the brush to the preview.
					BrushManager.brush = Textured.this;
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					strokeView.setBrush(Textured.this);
				}

				@Override
				public void onNothingSelected(final AdapterView<?> arg0) {
				}
			});
			s.setSelection(baseType);

			tr.addView(s);
			tl.addView(tr, row++);
		}

	}
}
