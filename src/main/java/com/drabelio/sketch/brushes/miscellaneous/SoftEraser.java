/*
 * Erases by painting in the background color through one of two brushes. One is the brush passed
 * in, or a new Simple when none is given; the other is a private Simple. useCurrent picks between
 * them on every call, and all touch, drawing, cursor and stroke calls go to that choice.
 * useCurrent is read from preferences in the constructor, stored back by save, and changed by the
 * toggle row that setupDialog adds.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Strings;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.vector.Simple;

public class SoftEraser extends Brush {

	private Brush brush;
	private Brush simple;
	
	public static int softness = 0;
	public boolean useCurrent = true;
	/**
	 * Preference key under which save and load keep useCurrent.
	 */
	public String ERASER_USE_CURRENT = "PREF_SOFT_ERASER_USE_CURRENT";
	
	public SoftEraser(Brush brush) {
		type = BrushManager.SOFT_ERASER;
		// load runs first, so useCurrent comes from preferences and replaces the field
		// initializer; it is false when never saved.
		load(Main.prefs);
		
		PaintTracer vPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		vPaint.set(PaintManager.paint);
		// The width is divided by the zoom: a global width of 20 at zoom 2 gives 10.
		vPaint.setStrokeWidth(PaintManager.paint.getStrokeWidth() / Camera.zoom);
		vPaint.setAlpha(255);
		
		simple = new Simple(vPaint, true);
		simple.paint.setColor(MainView.background);
		
		if(brush == null)
			brush = new Simple(vPaint, true);
		
		this.brush = brush;
		
		this.brush.paint.setColor(MainView.background);
		
		// The cursor size follows the wrapped brush's width, even when the private Simple is the
		// one drawing.
		size = brush.paint.getStrokeWidth();
		
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}
	
	public void onDown(int x, int y) {
		// Only the currently selected brush is cleared before it receives the down event.
		destroy();
		
		prevX = x;
		prevY = y;
		
		getBrush().onDown(x, y);
		
		draw = true;
	}
	
	private Brush getBrush() {
		return useCurrent ? brush : simple;
	}

	public void onMove(int x, int y) {
		getBrush().onMove(x, y);
		
		prevX = x;
		prevY = y;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas) {
		return getBrush().onUp(canvas);
	}
	
	@Override
	public void onMultiDown(int x, int y, int x1, int y1) {
		getBrush().onMultiDown(x, y, x1, y1);
	}
	
	@Override
	public void onMultiMove(int x, int y, int x1, int y1) {
		getBrush().onMultiMove(x, y, x1, y1);
	}
	
	@Override
	public void onMultiUp() {
		getBrush().onMultiUp();
		draw = true;
	}
	
	@Override
	public void draw(Canvas canvas) {	
		getBrush().draw(canvas);
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		getBrush().drawCursor(canvas, x, y);
	}
	
	@Override
	public Brush copy() {
		// The constructor reloads useCurrent from preferences, so the copy takes the saved value,
		// not this instance's field.
		return new SoftEraser(brush.copy());
	}
	
	@Override
	public void destroy() {
		getBrush().destroy();
	}
	
	@Override
	public Stroke getStroke() {
		// The eraser copy becomes the stroke's brush, so replaying the stroke goes through
		// SoftEraser again.
		Stroke stroke = getBrush().getStroke();
		stroke.attributes.brush = brush.copy();
		stroke.brush = copy();

		return stroke;
	}
	
	public void save(SharedPreferences prefs) {
		// The key is set before super.save and super.load, so the inherited settings are stored
		// under the eraser's key.
		this.PREF_KEY = "SOFT_ERASER";
		
		super.save(prefs);
		
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean(ERASER_USE_CURRENT, useCurrent);
		
		edit.commit();
	}
	
	public void load(SharedPreferences prefs) {
		this.PREF_KEY = "SOFT_ERASER";
		
		useCurrent = prefs.getBoolean(ERASER_USE_CURRENT, false);
		
		super.load(prefs);
	}
	
	/**
	 * Writes true for useCurrent, while load falls back to false when nothing is saved.
	 */
	public void resetToDefaultSettings(SharedPreferences prefs) {
		brush.resetToDefaultSettings(prefs);
		
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean(ERASER_USE_CURRENT, true);
		
		edit.commit();
	}
	
	public void setupDialog(View brushDialog, CustomStrokeView swirl_stroke) {
		brush.setupDialog(brushDialog, swirl_stroke);
		
		// The toggle row is inserted at index 0, above the rows the wrapped brush added.
		TableLayout tb = (TableLayout)brushDialog.findViewById(R.id.brush_attributes_table);
		int start_index = 0;
		
		int i = start_index;
		
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params2.span = 2;
		
		TableRow trThickness = new TableRow(brushDialog.getContext());
		
		TextView text1 = new TextView(brushDialog.getContext());
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
		text1.setText(Strings.get(R.string.use_current_brush));
		trThickness.addView(text1);

		ToggleButton toggle1 = new ToggleButton(brushDialog.getContext());
		toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change is saved at once, this eraser becomes BrushManager.brush, and the
				// paint and symmetry state are rebuilt.
				useCurrent = isChecked;
				
				save(Main.prefs);
				
				BrushManager.brush = SoftEraser.this;
				
				PaintManager.create();
				
				Symmetry.init();
			}
		});
		// The listener is attached before setChecked, so when useCurrent is true, checking the
		// initially unchecked toggle fires it once and runs the save and rebuild.
		toggle1.setChecked(useCurrent);
		trThickness.addView(toggle1);
		tb.addView(trThickness, i++);
	}
	
}
