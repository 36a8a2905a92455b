/*
 * Erases by driving a wrapped Simple brush whose paint takes the background colour or the paper
 * paint. Each down and move hands that brush's path to ClipManager.temps for display. On up, the
 * path is given to ClipManager together with a CLEAR-mode paint, and a StrokeResult is returned
 * that is empty or carries a copy of the path and its width.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaperManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.vector.Simple;

public class Eraser extends Brush {
	
	public static int softness;
	
	/**
	 * Wrapped vector brush that does the actual path building and drawing.
	 */
	private Brush brush;
	
	public Eraser(final Brush brush) {
		type = BrushManager.ERASER;
		// Divides the incoming brush's stroke width by the full zoom: width 20 at zoom 2 becomes
		// 10.
		brush.paint.setStrokeWidth(brush.paint.getStrokeWidth() / Camera.fullZoom);
		this.brush = new Simple(brush.paint, true);
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(MainView.background);
		// With a non-zero paper type, the incoming brush's paint takes the paper paint's settings.
		if (PaperManager.getPaperType() != 0)
			brush.paint.set(PaperManager.paperPaint);
		this.brush.paint.setStyle(Paint.Style.STROKE);
		size = brush.paint.getStrokeWidth();
	}
	
	@Override
	public void onDown(final int x, final int y) {
		ClipManager.clear();
		
		// Resets alpha and xfermode on the wrapped paint before a new stroke starts.
		destroy();
		
		prevX = x;
		prevY = y;
		// At index 0 the temp path list is cleared before adding, so it holds only the current
		// path.
		if (index == 0)
			ClipManager.temps.clear();
		brush.onDown(x, y);
		ClipManager.temps.add(brush.path);
		draw = true;
	}
	
	@Override
	public void onMove(final int x, final int y) {
		if (index == 0)
			ClipManager.temps.clear();
		brush.onMove(x, y);
		ClipManager.temps.add(brush.path);
		prevX = x;
		prevY = y;
	}
	
	@Override
	public StrokeResult onUp(final Canvas canvas) {
		
		final Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
		pp.set(brush.paint);
		// CLEAR mode makes the stored paint erase pixels instead of painting them.
		pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		final Path temp = new Path();
		temp.set(brush.path);
		temp.transform(Camera.getReverseMatrix());
		
		ClipManager.addPath(brush.path);
		ClipManager.clearPaint.set(pp);
		if (index == 0)
			ClipManager.temps.clear();
		
		Stroke s = null;
		
		// Uses this object's own path, not the wrapped brush's, to decide whether a stroke exists.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			s = getStroke();
		}
		
		StrokeResult r = null;
		
		if (s == null) {
			ClipManager.temps.add(brush.path);
			destroy();
			r = new StrokeResult();
		} else {
			// Both copies are kept so the stroke can be replayed later with the same wrapped brush
			// and eraser.
			s.attributes.brush = brush.copy();
			s.brush = copy();
			s.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			final PathTracer path = new PathTracer();
			path.set(this.path);
			
			final float w = 2 * PaintManager.width;
			
			// The result width is 2 * PaintManager.width, scaled by maxPressure unless pressure
			// mode is SCREEN.
			final float p = Pressure.mode != Pressure.SCREEN ? maxPressure : 1;
			
			// Example: PaintManager.width 10 gives w = 20; with maxPressure 0.5 outside SCREEN
			// mode, the width is 10.
			r = new StrokeResult(path, p * w);
			destroy();
		}
		
		return r;
	}
	
	@Override
	public void draw(final Canvas canvas) {
		brush.draw(canvas);
	}
	
	@Override
	public void drawCursor(final Canvas canvas, final int x2, final int y2) {
		brush.drawCursor(canvas, x2, y2);
	}
	
	@Override
	public Brush copy() {
		// The copy goes back through the constructor, so the width and colour setup runs again on
		// the copied brush.
		return new Eraser(brush.copy());
	}
	
	@Override
	public void destroy() {
		// Restores full opacity and normal blending on the wrapped paint.
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}
	
	@Override
	public Stroke getStroke() {
		final Stroke stroke = brush.getStroke();
		stroke.attributes.brush = brush.copy();
		stroke.brush = this.copy();
		return stroke;
	}
	
}
