/*
 * Image brush that draws its head together with a second texture image whose opacity is a
 * per-preset setting. drawHead centres the head on the sample, rotates and scales it about that
 * point, passes the computed texture alpha to BrushEngine.drawHeadAndTexture and adds a circle to
 * strokePath. load points ImageManager's second image at TEXTURE_HEAD and reads textureOpacity.
 * save and resetToDefaultSettings write textureOpacity under the same PREF_KEY- and preset-based
 * key, and setupDialog adds a slider row that edits it.
 */
package com.drabelio.sketch.brushes.master;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.BrushEngine;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Debugger;

public class DoubleStandard extends Standard{

	/**
	 * When true, the texture's alpha is scaled by the paint colour's alpha rather than used as is.
	 */
	public boolean fadeWithPaint = true;
	public String TEXTURE_HEAD = "t2";

	protected int textureOpacity;
	public int DEFAULT_TEXTURE_OPACITY = 150;
	public static final String PREF_TEXTURE_OPACITY_ = "PREF_TEXTURE_OPACITY_";

	public DoubleStandard(PaintTracer paint, Rotation rotation, float baseSpread, boolean taper, boolean fadeTaper){
		super(paint, rotation, baseSpread, taper, fadeTaper);
		type = 42;
	}

	public DoubleStandard(){
		super();
	}

	@Override
	public void drawHead(Canvas can, float x, float y, float pressure, float angle, int color, boolean real){
		int alpha = textureOpacity; 
		if(fadeWithPaint){
			// Colour alpha 128 with textureOpacity 150 gives 128*150/255 = 75.
			alpha = (int)(((float)Color.alpha(color)*textureOpacity) / 255);
		}

		float width = getWidth();
		float height = getHeight();
		// The translation puts the image's centre at (x, y), so the following rotate and scale
		// about that point leave the head centred on the sample.
		matrix.setTranslate(x - width/2, y - height/2);
		matrix.postRotate(angle, x, y);
		matrix.postScale(pressure, pressure, x, y);
		BrushEngine.drawHeadAndTexture(can, matrix, color, alpha);

		strokePath.addCircle(x, y, 100*pressure, Path.Direction.CW);
	}

	public Brush copy(){
		Brush ret = new DoubleStandard();
		ret.load(Main.prefs);
		return ret;
	}

	public void save(SharedPreferences prefs){
		super.save(prefs);
		Debugger.print("save = " + textureOpacity);
		SharedPreferences.Editor editor = prefs.edit();
		// The key must be built exactly as in load and resetToDefaultSettings, or a saved value
		// will never be read back.
		editor.putInt(PREF_TEXTURE_OPACITY_  + PREF_KEY + "_PRESET_" + Standard.preset, textureOpacity);
		editor.commit();
	}

	public void load(SharedPreferences prefs){
		// super.load runs first so the key below is built from PREF_KEY and preset as they stand
		// afterwards.
		super.load(prefs);
		ImageManager.image2 = TEXTURE_HEAD;
		ImageManager.setDrawable2();
		textureOpacity = prefs.getInt(PREF_TEXTURE_OPACITY_  + PREF_KEY + "_PRESET_" + preset, DEFAULT_TEXTURE_OPACITY);
		Debugger.print("load = " + textureOpacity);
	}

	public void resetToDefaultSettings(SharedPreferences prefs){
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_TEXTURE_OPACITY_  + PREF_KEY + "_PRESET_" + preset, DEFAULT_TEXTURE_OPACITY);
		editor.commit();
	}

	public void setupDialog(View dialog, final CustomStrokeView strokeView){
		super.setupDialog(dialog, strokeView);

		TableLayout tb = (TableLayout)dialog.findViewById(R.id.brush_attributes_table);
		int index = 0;
		TableRow.LayoutParams parms = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		parms.span = 2;
		TableRow row11 = new TableRow(dialog.getContext());
		TextView header5 = new TextView(dialog.getContext());
		header5.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		header5.setText(Strings.get(R.string.texture_opacity));
		row11.addView(header5);
		final TextView textureOpacityValue = new TextView(dialog.getContext());
		textureOpacityValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// The label shows a percent: 150 / 2.55 = 58.8, truncated to 58.
		textureOpacityValue.setText("" + (int)(textureOpacity / 2.55f));
		textureOpacityValue.setGravity(Gravity.RIGHT);
		row11.addView(textureOpacityValue);
		// Rows go in at index 0 and then 1, so they sit above the rows the superclass added.
		tb.addView(row11, index);
		index++;
		TableRow row12 = new TableRow(dialog.getContext());
		final SeekBar textureOpacitySeek = new SeekBar(dialog.getContext());
		textureOpacitySeek.setBackgroundResource(R.drawable.slider);
		textureOpacitySeek.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		textureOpacitySeek.setThumb(Main.res.getDrawable(R.drawable.knob));
		// A range of 0..255 matches the alpha range textureOpacity is used as.
		textureOpacitySeek.setMax(255);
		textureOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The field changes live while dragging; nothing is stored until the thumb is
				// released.
				textureOpacity = progress;
				textureOpacityValue.setText("" + (int)(progress / 2.55f));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release this brush becomes the current one, paint and brush state are rebuilt
				// with settings saved through BrushManager, and the stroke preview gets the
				// resulting brush.
				BrushManager.brush = DoubleStandard.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
		});
		// Set after the listener is attached, so if the value differs the listener runs and the
		// label and field stay in step.
		textureOpacitySeek.setProgress(textureOpacity);
		row12.addView(textureOpacitySeek, parms);
		tb.addView(row12, index);
		index++;
	}
}
