/*
 * Erases by wrapping a brush in a Simple stroke brush painted in the view background colour, and
 * forwarding touch events, draw calls and cursor calls to it. While a stroke is drawn, the inner
 * path is listed in ClipManager.temps as the preview. onUp hands ClipManager a copy of that path
 * and a CLEAR-mode copy of the inner paint. It then turns the inner brush's stroke into an erasing
 * Stroke and returns a StrokeResult with the path and a pressure-based size. destroy restores the
 * inner paint's opacity and transfer mode at the start of each press and at the end of onUp.
 */
package com.dalvetec.painter.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.Simple;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.painter.ClipManager;
import com.dalvetec.painter.PainterMainView;

public class Eraser extends Brush {
	/**
	 * The inner Simple brush built in the constructor; every touch event, draw call and stroke is
	 * delegated to it.
	 */
	private Brush brush;

	public static int softness = 0;

	public Eraser(Brush brush) {
		this.type = -2;
		// Scales the passed brush's own stroke width down by the current zoom before wrapping it,
		// so the argument is changed in place.
		brush.paint.setStrokeWidth(brush.paint.getStrokeWidth()/Camera.fullZoom);
		this.brush = new Simple(brush.paint, true);
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(PainterMainView.background);
		if(PaperManager.getPaperType()!=0){
			brush.paint.set(PaperManager.paperPaint);
		}
		this.brush.paint.setStyle(Paint.Style.STROKE);
		this.size = brush.paint.getStrokeWidth();
	}
	
	@Override
	public void destroy() {
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}
	
	public void onDown(float x, float y) {
		ClipManager.clear();
		destroy();
        prevX = x;
        prevY = y;
        // With index 0 the preview list is emptied before the inner path is added; with any other
        // index the path is appended to the existing entries, so repeated events add it again.
        if(index==0) ClipManager.temps.clear();
		brush.onDown(x, y);
		// The live path object is stored rather than a copy, so later onMove changes show through
		// the same entry.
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
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// ClipManager gets a separate copy of the path, so later changes to the inner brush's live
		// path do not reach it.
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
			stroke.attributes.brush = brush.copy();
			stroke.brush = copy();
			// CLEAR makes a replay of this stroke set the covered pixels to transparent instead of
			// painting a colour.
			stroke.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			PathTracer tempPath = new PathTracer();
			tempPath.set(brush.path);
			// With PaintManager.width 10 the size is 20 when Pressure.mode is 1, and 20 times
			// maxPressure otherwise, for example 12 for a maxPressure of 0.6.
			float fsize = 2*PaintManager.width;
			if(Pressure.mode==1) fsize *= 1;
			else fsize *= maxPressure;
			StrokeResult result = new StrokeResult(tempPath, fsize);
			// destroy runs on both ways out of onUp, leaving the inner paint opaque with no
			// transfer mode.
			destroy();
			return result;
		}
	}
	
	public void draw(Canvas canvas) {
		brush.draw(canvas);
	}
	
	public void drawCursor(Canvas canvas, int x, int y) {
		brush.drawCursor(canvas, x, y);
	}

	@Override
	public Stroke getStroke() {
		// Builds on the inner brush's stroke, setting its attributes.brush to a copy of the inner
		// brush and its brush to a copy of this eraser; onUp sets the same two fields again after
		// calling this.
		Stroke stroke = brush.getStroke();
		stroke.attributes.brush = brush.copy();
		stroke.brush = copy();
		return stroke;
	}

	@Override
	public Brush copy() {
		// The copy runs the constructor again, which divides the stroke width by the current zoom,
		// so the width is first multiplied by that zoom.
		Brush inner = brush.copy();
		inner.paint.setStrokeWidth(inner.paint.getStrokeWidth()*Camera.fullZoom);
		return new Eraser(inner);
	}

}
