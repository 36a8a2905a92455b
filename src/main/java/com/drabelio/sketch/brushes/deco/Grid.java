/*
 * Base grid brush that holds the spacing and fill percentage and persists both per brush key and
 * preset. It also snaps coordinates to the nearest grid line and shows the grid as dots.
 * Subclasses set PREF_KEY and defaults, call load, and draw with the stroke and fill paints. The
 * settings dialog adds a spacing slider whose changes apply at once and that rebuilds the active
 * brush when released.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;

public class Grid extends Brush {

	public static final String PREF_GRID_SPACING_ = "PREF_GRID_SPACING_";
	public static final String PREF_FILL_PERCENT_ = "PREF_FILL_PERCENT_";

	protected Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int interval = 50;
	protected int fillPercent = 10;

	public int DEFAULT_GRID_SPACING = 50;
	public int DEFAULT_FILL_PERCENT = 5;

	public Grid() {
		super();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	@Override
	public Brush copy() {
		Brush brush = new Grid();
		brush.load(Main.prefs);
		return brush;
	}
	
	public void save(SharedPreferences prefs){
		super.save(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		// Each key combines the prefix, the brush key and the preset, so every brush and preset
		// keeps its own values; PREF_KEY must already be set.
		edit.putInt(PREF_GRID_SPACING_ + PREF_KEY + "_PRESET_"+preset, interval);
		edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_"+preset, fillPercent);
		edit.commit();
	}
	
	public void load(SharedPreferences prefs){
		super.load(prefs);
		interval = prefs.getInt(PREF_GRID_SPACING_ + PREF_KEY + "_PRESET_"+preset, DEFAULT_GRID_SPACING);
		fillPercent = prefs.getInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_"+preset, DEFAULT_FILL_PERCENT);
	}
	
	public int getClosestX(int x){
		// Rounds to the nearest multiple of interval: with 50, 73 becomes 50 and 80 becomes 100. A
		// zero interval returns the input unchanged.
		return interval != 0 ? Math.round((float)x/interval)*interval : x;
	}
	
	public int getClosestY(int y){
		return interval != 0 ? Math.round((float)y/interval)*interval : y;
	}
	
	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView){
		super.setupDialog(brushDialog, strokeView);
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		TableRow row11, row12;
		TextView intervalText;
		final TextView intervalValue;
		SeekBar intervalSeek;
		int i = 0;
		row11 = new TableRow(brushDialog.getContext());
		intervalText = new TextView(brushDialog.getContext());
		intervalText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		intervalText.setText(Strings.get(R.string.grid_spacing));
		row11.addView(intervalText);
		intervalValue = new TextView(brushDialog.getContext());
		intervalValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// The slider runs from 0 to 255, so the label shows spacing as a percentage of that range:
		// 50 shows 19.
		intervalValue.setText("" + (int)(interval/2.55f));
		intervalValue.setGravity(Gravity.RIGHT);
		row11.addView(intervalValue);
		// The rows go in at index 0 and 1, above the rows the inherited dialog added.
		tb.addView(row11, i++);
		row12 = new TableRow(brushDialog.getContext());
		intervalSeek = new SeekBar(brushDialog.getContext());
		intervalSeek.setBackgroundResource(R.drawable.slider);
		intervalSeek.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		intervalSeek.setThumb(Main.res.getDrawable(R.drawable.knob));
		intervalSeek.setMax(255);
		intervalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release this instance becomes the current brush, the managers rebuild their
				// state, and the stroke view gets the rebuilt brush.
				BrushManager.brush = Grid.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
				strokeView.setBrush(BrushManager.brush);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Grid.this.interval = progress;
				intervalValue.setText("" + (int)(progress/2.55f));
			}
		});
		intervalSeek.setProgress(interval);
		row12.addView(intervalSeek, params);
		tb.addView(row12, i++);
	}
	
	@Override
	public void drawControls(Canvas g){
		// No dots are drawn below a spacing of 10. Otherwise one dot goes at each interior
		// intersection: a width of 1080 with spacing 50 gives columns at 50 through 1050.
		if(interval >= 10){
			int x, y;
			Paint point = new Paint(Paint.ANTI_ALIAS_FLAG);
			point.setStrokeWidth(1f);
			point.setAlpha(50);
			int wt = Camera.w/interval+1;
			int ht = Camera.h/interval+1;
			for(y = 1; y < ht; y++){
				for(x = 1; x < wt; x++){
					g.drawPoint(interval*x, interval*y, point);
				}
			}
		}
	}
	
}
