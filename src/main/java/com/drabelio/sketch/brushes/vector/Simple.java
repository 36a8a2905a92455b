/*
 * Draws a plain stroke along the touch points: onMove adds each point and either extends the path
 * with a line or passes all points through the inherited smoothing helpers, and onUp returns a
 * copy of the path with a width. Two-finger gestures are passed to Hand only when index is 0.
 */
package com.drabelio.sketch.brushes.vector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Point;

public class Simple extends Brush {
	
	public Simple(PaintTracer paint, boolean smooth) {
		type = BrushManager.SIMPLE;
		this.smooth = smooth;
		this.paint.set(paint);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
	}

	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		if (smooth)
			quadSmooth(catmullPopulate(points, 2), path);
		else
			path.lineTo(x, y);
		prevX = x;
		prevY = y;
	}

	public StrokeResult onUp(Canvas canvas) {
		Stroke stroke = null;
		// The shadow is removed and the stroke captured before the final draw, so that draw has no
		// shadow.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		draw(canvas, true);
		StrokeResult result;
		if (stroke == null) {
			destroy();
			result = new StrokeResult();
		} else {
			PathTracer temp = new PathTracer();
			temp.set(path);
			// The width covers the full diameter, times peak pressure unless pressure mode is
			// SCREEN.
			result = new StrokeResult(temp, PaintManager.width * 2 * (Pressure.mode != Pressure.SCREEN ? maxPressure : 1));
			destroy();
		}
		return result;
	}

	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if (index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0)
			Hand.onMultiMove(x1, y1, x2, y2);
	}

	public void onMultiUp() {
		if (index == 0)
			Hand.onMultiUp();
	}

	public void drawCursor(Canvas canvas, int x, int y) {
	}

	public void draw(Canvas canvas) {
		// Always drawn opaque, whether previewing or finishing.
		paint.setAlpha(255);
		canvas.drawPath(path, paint);
	}

	public void draw(Canvas canvas, boolean end) {
		draw(canvas);
	}

	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new Simple(p, smooth);
	}

	public void destroy() {
		points.clear();
		path.rewind();
		attributes.reset();
	}

	/**
	 * The Stroke gets its own attributes and path copies plus a new brush from copy(), so destroy
	 * can clear this brush afterwards.
	 */
	public Stroke getStroke() {
		Attributes attributes = this.attributes.copy();
		PathTracer path = new PathTracer();
		path.set(this.path);
		attributes.path = path;
		return new Stroke(copy(), attributes);
	}

}
