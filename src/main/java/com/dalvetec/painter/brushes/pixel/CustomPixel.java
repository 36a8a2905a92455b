/*
 * Adds a user-adjustable pixel size to PixelBrush and is the base for the shaped pixel brushes.
 * The size is saved per brush key and preset: save and resetToDefaultSettings write it, and load
 * reads it back after PixelBrush.load has run. setupDialog puts a label and a slider at the top of
 * the attributes table. Dragging the slider changes pixelSize live, and releasing it rebuilds the
 * active brush.
 */
package com.dalvetec.painter.brushes.pixel;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.painter.brushes.master.PixelBrush;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class CustomPixel extends PixelBrush {

	/**
	 * Key prefix. With PREF_KEY PIXEL_SQUARE_FILL and preset 0, the full key is
	 * PREF_PIXEL_SIZE2PIXEL_SQUARE_FILL_PRESET_0.
	 */
	public static final String PREF_PIXEL_SIZE = "PREF_PIXEL_SIZE2";
	
	@Override
	public Brush copy() {
		Brush brush = new CustomPixel();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, pixelSize);
		editor.commit();
	}
	
	@Override
	public void load(SharedPreferences prefs) {
		DEFAULT_SPREAD = 0.8f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
		// Read after super.load, so the key uses the PREF_KEY and preset in effect at that point;
		// if nothing is stored, the size is 10.
		pixelSize = prefs.getInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, 10);
	}
	
	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the stored value is reset to 10; this instance's pixelSize is left as it is here.
		editor.putInt(PREF_PIXEL_SIZE + PREF_KEY + "_PRESET_" + preset, 10);
		editor.commit();
	}

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int i = 0;

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView pixelSizeText = new TextView(brushDialog.getContext());
		pixelSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		pixelSizeText.setText(Strings.get(R.string.pixel_size));
		row11.addView(pixelSizeText);
		//get pixel size text
		final TextView pixelSizeValue = new TextView(brushDialog.getContext());
		pixelSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		pixelSizeValue.setText(pixelSize + "");
		pixelSizeValue.setGravity(Gravity.RIGHT);
		row11.addView(pixelSizeValue);
		// Inserting at index 0 and then 1 places these rows ahead of any rows already in the
		// table.
		tb.addView(row11, i++);

		//set up pixel size
		TableRow row12 = new TableRow(brushDialog.getContext());
		SeekBar setPixel = new SeekBar(brushDialog.getContext());
		setPixel.setBackgroundResource(R.drawable.slider);
		setPixel.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		setPixel.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		// Progress 0..49 maps to pixelSize 1..50, so the slider never produces a size of 0.
		setPixel.setMax(49);
		setPixel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				pixelSize = progress + 1;
				pixelSizeValue.setText(pixelSize + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// On release, this brush becomes the active one, and the paint, brush and symmetry
				// are rebuilt so the stroke view draws with the new size.
				BrushManager.brush = CustomPixel.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}
		});
		// Called after the listener is set. A stored size above 50 is clamped to progress 49, and
		// the callback turns that into 50.
		setPixel.setProgress( pixelSize - 1);
		row12.addView(setPixel, params);
		tb.addView(row12, i++);

	}

}
