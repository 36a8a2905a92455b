/*
 * Cuts by wrapping the given brush, whose paint is recoloured to the view background, set to fill
 * and given CLEAR. It forwards single-touch and multi-touch events, draw calls and cursor calls to
 * that brush. Single-touch events keep the wrapped path listed in ClipManager.temps as a preview.
 * onUp gives ClipManager a copy of the path and a CLEAR copy of the paint. It then returns a
 * StrokeResult with the path and a pressure-based size, and records an erasing Stroke when the
 * path has content.
 */
package com.dalvetec.painter.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.ClipManager;
import com.dalvetec.painter.PainterMainView;

public class Knife extends Brush {
	
	/**
	 * The brush passed to the constructor, kept without copying and recoloured there; events,
	 * drawing and strokes are delegated to it.
	 */
	public Brush brush;

	public static int softness = 0;

	public Knife(Brush brush) {
		this.type = -3;
		this.brush = brush;
		this.brush = brush;
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(PainterMainView.background);
		this.brush.paint.setStyle(Paint.Style.FILL);
		// destroy, which onDown calls first, sets this transfer mode back to null, so the wrapped
		// paint has none during a stroke; onUp applies CLEAR to its copies instead.
		this.brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public void onDown(float x, float y) {
		ClipManager.clear();
		destroy();
        prevX = x;
        prevY = y;
        // With index 0 the preview list is emptied first; with any other index the live path is
        // appended to the existing entries.
        if(index==0) ClipManager.temps.clear();
		brush.onDown(x, y);
		ClipManager.temps.add(brush.path);
		draw = true;
    }
	
	public void onMove(float x, float y) {
        if(index==0) ClipManager.temps.clear();
		brush.onMove(x, y);
		ClipManager.temps.add(brush.path);
        prevX = x;
        prevY = y;
    }
	
	public StrokeResult onUp(Canvas canvas) {
		Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.set(brush.paint);
		// ClipManager gets a CLEAR copy of the wrapped brush paint and a copy of its path, which
		// is already in canvas coordinates.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Path temp = new Path();
		temp.set(brush.path);
		ClipManager.addPath(temp);
		ClipManager.clearPaint.set(clearPaint);
		if(index==0) ClipManager.temps.clear();
		Stroke stroke = null;
		// getStroke is only tried when the wrapped brush's path has content; otherwise that path
		// stays in temps as the preview.
		if(brush.path.isEmpty() == false) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		if(stroke == null) {
			ClipManager.temps.add(brush.path);
			destroy();
			return new StrokeResult();
		}else{
			// Both brush fields are set again after getStroke, and the stroke paint gets CLEAR so
			// a replay clears pixels.
			stroke.attributes.brush = brush.copy();
			stroke.brush = copy();
			stroke.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			PathTracer tempPath = new PathTracer();
			tempPath.set(brush.path);
			// With PaintManager.width 8 the size is 16 in Pressure.mode 1, and 16 times
			// maxPressure in any other mode.
			float fsize = 2*PaintManager.width;
			if(Pressure.mode==1) fsize *= 1;
			else fsize *= maxPressure;
			StrokeResult result = new StrokeResult(tempPath, fsize);
			destroy();
			return result;
		}
	}
	
	public void onMultiDown(int x, int y, int x2, int y2) {
		// Multi-touch events go straight to the wrapped brush without touching ClipManager.temps.
		brush.onMultiDown(x, y, x2, y2);
	}
	
	public void onMultiMove(int x, int y, int x2, int y2) {
		brush.onMultiMove(x, y, x2, y2);
	}
	
	public void onMultiUp() {
		brush.onMultiUp();
		draw = true;
	}
	
	public void draw(Canvas canvas) {
		brush.draw(canvas);
	}
	
	public void drawCursor(Canvas canvas, int x, int y) {
		brush.drawCursor(canvas, x, y);
	}

	@Override
	public Brush copy() {
		// Only the wrapped brush is copied; the constructor then applies the background colour,
		// fill style and CLEAR to that copy, and it does not rescale the width.
		return new Knife(brush.copy());
	}

	@Override
	public void destroy() {
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}

	@Override
	public Stroke getStroke() {
		// Reuses the wrapped brush's stroke and stores on it copies of the wrapped brush and of
		// this knife.
		Stroke stroke = brush.getStroke();
		stroke.attributes.brush = brush.copy();
		stroke.brush = copy();
		return stroke;
	}

}
