/*
 * Base for grid brushes. It keeps a grid spacing and a fill percentage per brush key and preset in
 * SharedPreferences, snaps coordinates to the nearest grid line, and adds a spacing slider to the
 * brush dialog. Subclasses set PREF_KEY and may change the public defaults before calling load,
 * and they draw with the stroke paint set up here.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Paint;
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
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class Grid extends Brush {

	public static final String PREF_GRID_SPACING_ = "PREF_GRID_SPACING_";
	public static final String PREF_FILL_PERCENT_ = "PREF_FILL_PERCENT_";

	protected Paint stroke, fill;
	/**
	 * Grid spacing in pixels, also the slider's raw 0 to 255 value.
	 */
	protected int interval = 50;
	protected int fillPercent = 10;

	/**
	 * Public and mutable so subclasses can change them before load reads them.
	 */
	public int DEFAULT_GRID_SPACING = 50;
	public int DEFAULT_FILL_PERCENT = 5;

	public Grid() {
		super();
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	@Override
	public Brush copy() {
		Brush brush = new Grid();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		// Keys combine the prefix, PREF_KEY and preset, e.g. PREF_GRID_SPACING_GO_GRID_PRESET_2,
		// so each brush and preset keeps its own values.
		edit.putInt(PREF_GRID_SPACING_ + PREF_KEY + "_PRESET_" + preset, interval);
		edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_" + preset, fillPercent);
		edit.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		super.load(prefs);
		// Missing keys fall back to the DEFAULT fields, which is why subclasses set those first.
		interval = prefs.getInt(PREF_GRID_SPACING_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_GRID_SPACING);
		fillPercent = prefs.getInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_FILL_PERCENT);
	}

	/**
	 * Rounds to the nearest multiple of interval; with 50, 74 gives 50 and 76 gives 100. A zero
	 * interval returns x unchanged rather than dividing by zero.
	 */
	public int getClosestX(int x) {
		if(interval != 0)
			return Math.round(x * 1f / interval) * interval;
		return x;
	}

	public int getClosestY(int y) {
		if(interval != 0)
			return Math.round(y * 1f / interval) * interval;
		return y;
	}

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {

		super.setupDialog(brushDialog, strokeView);

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		int rowcount = 0;
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		TableRow r = new TableRow(brushDialog.getContext());
		final TextView value;
		TextView name = new TextView(brushDialog.getContext());
		name.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		name.setText(Strings.get(R.string.grid_spacing));
		r.addView(name);
		value = new TextView(brushDialog.getContext());
		value.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// The label shows the 0 to 255 spacing as 0 to 100; e.g. 51 shows 20.
		value.setText("" + (int) (interval / 2.55f));
		value.setGravity(Gravity.RIGHT);
		r.addView(value);
		tb.addView(r, rowcount++);
		r = new TableRow(brushDialog.getContext());
		SeekBar control = new SeekBar(brushDialog.getContext());
		control.setBackgroundResource(R.drawable.slider);
		control.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
		control.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
		control.setMax(255);
		control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// On release the edited brush is made current, and the paint, brush and symmetry
				// state are rebuilt so the stroke preview uses the new spacing.
				BrushManager.brush = Grid.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Spacing changes live while dragging; the settings are only rebuilt on release.
				interval = arg1;
				value.setText("" + (int) (arg1 / 2.55f));
			}
		});
		// The listener is attached first, so this call can also refresh the label through
		// onProgressChanged.
		control.setProgress(interval);
		r.addView(control, params);
		tb.addView(r, rowcount++);
	}

}
