/*
 * Stamps a shape at points of the inherited grid and adds a fill-chance setting with its own
 * slider. drawHead asks getPath for a shape centred on the origin and moves it to the grid point
 * returned for the given origin. It scales and rotates the shape there and paints it either filled
 * or as a thin outline, chosen at random for each dab. Subclasses override getPath to supply the
 * shape, and set PREF_KEY before calling save or load, which store the fill chance per key and
 * preset.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;

public class ShapesGrid extends Grid {
	
	protected Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is a chance out of 255. load replaces it with the saved value, or with
	 * DEFAULT_FILL_PERCENT when none is stored.
	 */
	protected int fillPercent = 10;
	
	public static final String PREF_FILL_PERCENT_ = "PREF_FILL_PERCENT_";
	
	public int DEFAULT_FILL_PERCENT = 5;

	@Override
	public void drawHead(Canvas canvas, float originX, float originY, float scale, float angle, int color, boolean normalize){
		
		stroke.setColor(color);
		if(useFill()){
			stroke.setStyle(Paint.Style.FILL);
		} else{
			// Each outline gets a random width in [0,4).
			stroke.setStrokeWidth(4 * (float)Math.random());
			stroke.setStyle(Paint.Style.STROKE);
		}
		
		int a = (int) (255 * scale);
		if(a > 255) a = 255;
		int s = 260 - a;
		int alpha = Color.alpha(color);
		// The dab's alpha ends up equal to the alpha of the color passed in.
		a = (int) ((alpha * 255) / (float)255);
		stroke.setAlpha(a);
		
		int x = getClosestX((int)originX);
		int y = getClosestY((int)originY);
		
		// Translating first, then scaling and rotating about the grid point, keeps the shape
		// centred there. For example, a 100-pixel square at scale 0.5 with x=100 spans 75 to 125.
		Matrix matrix = new Matrix();
		matrix.setTranslate(x, y);
		matrix.postScale(scale, scale, x, y);
		matrix.postRotate(angle, x, y);
		
		Path temp = new Path();
		temp.addPath(getPath());
		temp.transform(matrix);
		canvas.drawPath(temp, stroke);
	}
	
	@Override
	public Brush copy(){
		Brush copy = new ShapesGrid();
		copy.load(Main.prefs);
		return copy;
	}
	
	@Override
	public void save(SharedPreferences prefs){
		super.save(prefs);
		
		SharedPreferences.Editor edit = prefs.edit();
		// The key joins the prefix, PREF_KEY and preset, so each subclass and preset keeps its own
		// fill chance.
		edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_" + preset, fillPercent);
		edit.commit();
	}
	
	@Override
	public void load(SharedPreferences prefs){
		super.load(prefs);
		fillPercent = prefs.getInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_FILL_PERCENT);
	}
	
	@Override
	public void resetToDefaultSettings(SharedPreferences prefs){
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY + "_PRESET_" + preset, DEFAULT_FILL_PERCENT);
		edit.commit();
	}
	
	public boolean useFill(){
		// With the default of 5, d must be below 5/255, about 0.0196, which is roughly a 2 percent
		// chance and shows as 1 in the dialog.
		float d = (float) Math.random();
		// fillPercent is the chance out of 255 that a dab is filled, matching the 0 to 255 slider,
		// so the chance equals the percent the dialog shows.
		if ( d * 255 < fillPercent ) return true;
		return false;
	}
	
	public PathTracer getPath(){
		// Returns an empty path; subclasses supply the shape.
		return new PathTracer();
	}
	
	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView){
		super.setupDialog(brushDialog, strokeView);
		
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		
		// The two rows are inserted at indexes 0 and 1, so they appear above any rows already in
		// the table.
		int index = 0;
		TableRow.LayoutParams span = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// A span of 2 lets the seek bar cover both columns of the label row above it.
		span.span = 2;
		
		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView labelFillPercent = new TextView(brushDialog.getContext());
		labelFillPercent.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		labelFillPercent.setText(Strings.get(R.string.fill_percent));
		row11.addView(labelFillPercent);

		final TextView fillPercentValue = new TextView(brushDialog.getContext());
		fillPercentValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// The label shows the 0..255 value as a truncated percent: 128 shows 50 and 255 shows 100.
		fillPercentValue.setText("" + (int)(fillPercent / 2.55f));
		fillPercentValue.setGravity(Gravity.RIGHT);
		row11.addView(fillPercentValue);
		tb.addView(row11, index++);
		
		TableRow row12 = new TableRow(brushDialog.getContext());
		SeekBar fillPercentSeek = new SeekBar(brushDialog.getContext());
		fillPercentSeek.setBackgroundResource(R.drawable.slider);
		fillPercentSeek.setProgressDrawable(Main.res.getDrawable(R.drawable.indent));
		fillPercentSeek.setThumb(Main.res.getDrawable(R.drawable.knob));
		fillPercentSeek.setMax(255);
		fillPercentSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				fillPercent = progress;
				fillPercentValue.setText("" + (int)(progress / 2.55f));
				strokeView.setBrush(ShapesGrid.this);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
						
			}
			
			@Override
			public void onStopTrackingTouch (SeekBar seekBar){
				// The calls that follow run with this instance installed as BrushManager.brush.
				BrushManager.brush = ShapesGrid.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
		});
		// Because this is set after the listener is attached, a non-zero value runs
		// onProgressChanged, which also refreshes the preview.
		fillPercentSeek.setProgress(fillPercent);
		row12.addView(fillPercentSeek, span);
		tb.addView(row12, index++);
	}
}
