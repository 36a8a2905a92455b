/*
 * ShapesGrid is a grid brush that stamps a shape from getPath at grid positions, randomly drawing
 * it filled or outlined, and it adds a fill-percent slider to the brush dialog. drawHead snaps the
 * touch to the grid, scales and rotates a copy of the shape about that point, draws it, and
 * reports its bounds through updateStrokeRect. fillPercent is saved and loaded per PREF_KEY and
 * preset, so subclasses set PREF_KEY before calling save or load. getPath here returns an empty
 * path for subclasses to override.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class ShapesGrid extends Grid {

	public final static String PREF_FILL_PERCENT_ = "PREF_FILL_PERCENT_";

	protected Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * fillPercent uses the slider's 0–255 scale; load replaces this initial value, falling back to
	 * DEFAULT_FILL_PERCENT.
	 */
	protected int fillPercent = 10;
	public int DEFAULT_FILL_PERCENT = 5;

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
						 float angle, int primaryColor, boolean head) {

		stroke.setColor(primaryColor);
		if(useFill()){
			stroke.setStyle(Paint.Style.FILL);
		}else{
			// Outlines get a random width in [0, 4).
			stroke.setStrokeWidth((float)Math.random()*4);
			stroke.setStyle(Paint.Style.STROKE);
		}

		int opacity = (int) (255 * scale);
		if (opacity > 255)
			opacity = 255;
		int flipped = 260 - opacity;
		// The alpha finally applied is the primary colour's own alpha, because the ×255/255 leaves
		// it unchanged.
		opacity = (int) (Color.alpha(primaryColor) * 255 / 255f);
		stroke.setAlpha(opacity);

		int nx = getClosestX((int) x);
		int ny = getClosestY((int) y);
		// The shape is centred on the origin, so translating it to the snapped point and then
		// scaling and rotating about that point keeps it centred there.
		Matrix matrix = new Matrix();
		matrix.setTranslate(nx, ny);
		matrix.postScale(scale, scale, nx, ny);
		matrix.postRotate(angle, nx, ny);
		Path temp = new Path();
		temp.addPath(getPath());
		temp.transform(matrix);

		/* Draw the shape */
		canvas.drawPath(temp, stroke);

		Path temp2 = new Path();
		// getFillPath includes the stroke width, so the reported bounds also cover an outline's
		// thickness.
		stroke.getFillPath(temp, temp2);
		RectF bounds = new RectF();
		temp2.computeBounds(bounds, false);

		updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

	}

	@Override
	public Brush copy() {
		Brush brush =  new ShapesGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}

    @Override
    public void save(SharedPreferences prefs) {
        super.save(prefs);
        SharedPreferences.Editor edit = prefs.edit();
        // For example, the key becomes "PREF_FILL_PERCENT_POLY_GRID_PRESET_" followed by the
        // preset when PolyGrid has set PREF_KEY.
        edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY +"_PRESET_" + preset, fillPercent);
        edit.commit();
    }

    @Override
    public void load(SharedPreferences prefs) {
        super.load(prefs);
        fillPercent = prefs.getInt(PREF_FILL_PERCENT_ + PREF_KEY+"_PRESET_" + preset, DEFAULT_FILL_PERCENT);
    }

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(PREF_FILL_PERCENT_ + PREF_KEY +"_PRESET_" + preset, DEFAULT_FILL_PERCENT);
        edit.commit();
	}

	/**
	 * fillPercent is on the slider's 0–255 scale, so it is compared against 0–255.
	 */
	public boolean useFill(){
		// The chance of filling is about fillPercent/255: 128 fills roughly half the time, 0 never
		// fills, and 255 always fills because random stays below 1.
		float random = (float) Math.random();
		return random*255 < fillPercent;
	}

	public PathTracer getPath(){
		return new PathTracer();
	}

	@Override
	public void setupDialog(View brushDialog, final CustomStrokeView strokeView) {
		super.setupDialog(brushDialog, strokeView);

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);

		int i = 0;

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;

		TableRow row11 = new TableRow(brushDialog.getContext());
		TextView fillPercentText = new TextView(brushDialog.getContext());
		fillPercentText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		fillPercentText.setText(Strings.get(R.string.fill_percent));
		row11.addView(fillPercentText);
		final TextView fillPercentValue = new TextView(brushDialog.getContext());
		fillPercentValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		// The label shows a percentage, e.g. a stored 128 displays as 50.
		fillPercentValue.setText(""+(int)(fillPercent/2.55f));
		fillPercentValue.setGravity(Gravity.RIGHT);
		row11.addView(fillPercentValue);
		// Rows are inserted at indexes 0 and 1, above the rows the parent dialog added.
		tb.addView(row11,i);
		i++;

	    TableRow row12 = new TableRow(brushDialog.getContext());
	    SeekBar fillPercentSeek = new SeekBar(brushDialog.getContext());
	    fillPercentSeek.setBackgroundResource(R.drawable.slider);
	    fillPercentSeek.setProgressDrawable(PainterMain.res.getDrawable(R.drawable.indent));
	    fillPercentSeek.setThumb(PainterMain.res.getDrawable(R.drawable.knob));
	    fillPercentSeek.setMax(255);
	    fillPercentSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each slider change updates the value, its label and the preview brush right
				// away.
				fillPercent = progress;
				fillPercentValue.setText(""+(int)(progress/2.55f));

				strokeView.setBrush(ShapesGrid.this);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// When the user releases the slider, this instance becomes the active brush and
				// the brush state is rebuilt.
				BrushManager.brush = ShapesGrid.this;
				PaintManager.create();
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.create();
				Symmetry.init();
			}
	    });
	    fillPercentSeek.setProgress(fillPercent);
	    row12.addView(fillPercentSeek,params);
	    tb.addView(row12,i);
	    i++;
	}
}
