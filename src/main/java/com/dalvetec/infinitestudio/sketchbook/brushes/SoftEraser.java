/*
 * An eraser that paints in the canvas background colour by passing every touch, draw and stroke
 * call to one of two brushes. These are the supplied current brush, recoloured, and an internal
 * smoothed Simple brush built from the global paint. useCurrent picks between them through
 * getBrush and also decides the eraser size. It is loaded from preferences in the constructor and
 * saved alongside the base settings under the SOFT_ERASER key.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;

public class SoftEraser extends Brush{

	public boolean useCurrent = true;
	public static int softness;

	public String ERASER_USE_CURRENT = "PREF_SOFT_ERASER_USE_CURRENT";

	private Brush simple;
	private Brush brush;

	public SoftEraser(Brush currentBrush) {
		type = -1;
		isEraser = true;
		// Runs before useCurrent is read below, so the stored preference decides the size; if no
		// value is stored, it reads false.
		load(Main.prefs);

		PaintTracer paint = new PaintTracer(1);
		paint.set(PaintManager.paint);
		// The width is divided by zoom, for example 20 at zoom 2 gives 10; drawCursor multiplies
		// by zoom again.
		paint.setStrokeWidth(PaintManager.paint.getStrokeWidth() / Camera.zoom);
		paint.setColor(MainView.background);
        paint.setAlpha(255);

		simple = new Simple(paint, true);

		// Without a current brush, a second Simple built from the same paint settings takes its
		// place.
		if(currentBrush == null) {
			currentBrush = new Simple(paint, true);
		}
		brush = currentBrush;
		// This recolours the passed brush object itself, not a copy.
		brush.paint.setColor(MainView.background);

		// Set size based on selected brush
		if(useCurrent) {
			// The size follows whichever brush getBrush will return.
			size = currentBrush.paint.getStrokeWidth();
		} else {
			size = simple.paint.getStrokeWidth();
		}

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}

	@Override
	public void setupDialog(View view, CustomStrokeView indicator) {
	}

	private Brush getBrush() {
		return useCurrent ? brush : simple;
	}

	public void onDown(float touchX, float touchY) {
		destroy();
		prevX = touchX;
		prevY = touchY;
		getBrush().onDown(touchX, touchY);
        draw = true;
	}

	public void onMove(float touchX, float touchY) {
		getBrush().onMove(touchX, touchY);
		prevX = touchX;
		prevY = touchY;
	}

	public StrokeResult onUp(Canvas canvas) {
		return getBrush().onUp(canvas);
	}

	@Override
	public void onMultiDown(float touchX1, float touchY1, float touchX2, float touchY2) {
		getBrush().onMultiDown(touchX1, touchY1, touchX2, touchY2);
	}

	@Override
	public void onMultiMove(float touchX1, float touchY1, float touchX2, float touchY2) {
		getBrush().onMultiMove(touchX1, touchY1, touchX2, touchY2);
	}

	@Override
	public void onMultiUp() {
		getBrush().onMultiUp();
        draw = true;
    }

	public void draw(Canvas canvas) {
		getBrush().draw(canvas);
	}
	
	public void drawCursor(Canvas canvas, float touchX, float touchY) {
		// Radius is size/2 times zoom: size 10 at zoom 2 gives a radius of 10.
		canvas.drawCircle(touchX, touchY, size / 2 * Camera.zoom, cursor);
	}

	public Brush copy() {
		// The copy wraps a copy of the current brush and reruns the constructor, which reloads the
		// preferences.
		return new SoftEraser(brush.copy());
	}
	
	public void destroy() {
		getBrush().destroy();
	}
	
	@Override
	public Stroke getStroke() {
		Stroke s = getBrush().getStroke();
		// The attributes record a copy of the delegate, while the stroke's brush becomes a new
		// eraser.
		s.attributes.brush = getBrush().copy();
		s.brush = copy();
		return s;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// PREF_KEY is set first, so the base save writes under the eraser key.
		super.PREF_KEY = "SOFT_ERASER";
		super.save(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ERASER_USE_CURRENT, useCurrent);
		editor.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		super.PREF_KEY = "SOFT_ERASER";

		// Without a stored value this reads false, while resetToDefaultSettings writes true.
		useCurrent = prefs.getBoolean(ERASER_USE_CURRENT, false);

		super.load(prefs);
	}

	@Override
	public void resetToDefaultSettings(SharedPreferences prefs) {
		// Only the current brush is reset; the internal Simple brush is left as is.
		brush.resetToDefaultSettings(prefs);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ERASER_USE_CURRENT, true);
		editor.commit();
	}
}
