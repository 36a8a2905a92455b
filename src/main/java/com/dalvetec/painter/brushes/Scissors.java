/*
 * Freehand lasso brush that turns a drag into a selection outline. onDown clears the brush and the
 * global selection, onMove adds points and rebuilds a smoothed path, and onUp hands a copy of that
 * path to SelectionManager before resetting. draw previews the path closed and mapped through the
 * camera matrix. Two-finger gestures drop the outline and, when index is 0, are passed to Hand.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.painter.SelectionManager;

public class Scissors extends Brush{

	/**
	 * Dashed outline paint used only by draw to preview the lasso; the dash array alternates 5 on
	 * and 5 off.
	 */
	PaintTracer cursor = new PaintTracer(1);
	
	public Scissors() {
		type = 186;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);

		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
		DashPathEffect e = new DashPathEffect(new float[]{5,5,5,5}, 1);
		cursor.setPathEffect(e);
	}

	public void drawCursor(Canvas canvas, int x, int y) {
	}

	public void onDown(int x, int y) {
		// Resetting first keeps points from an earlier lasso out of this one, and clearing the
		// selection makes each new lasso replace the old selection.
		destroy();
		SelectionManager.clear();
		
		prevX = x;
		prevY = y;

		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
	}

	public void onMove(int x, int y) {
		// The full point list is kept because the smoothed path is regenerated from every point on
		// each move rather than extended.
		points.add(new Point(x, y));
		// Rebuild the smoothed path through all collected points
		smooth(catmullPopulate(points, 2), path);

		prevX = x;
		prevY = y;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas) {
		// The path is copied because destroy() rewinds this.path right after; returning null means
		// no stroke is committed.
		PathTracer temp = new PathTracer();
		temp.set(path);
		
		SelectionManager.add(temp);
		destroy();
		
		return null;
	}
	
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger discards the lasso in progress before the gesture is passed on.
		destroy();
		if(index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if(index == 0)
			Hand.onMultiMove(x1, y1, x2, y2);
	}

	@Override
	public void onMultiUp() {
		if(index == 0)
			Hand.onMultiUp();
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing a transformed, closed copy leaves the stored path open and in its own
		// coordinates, so onUp still gets what was traced.
		PathTracer temp = new PathTracer();
		temp.set(path);
		Matrix m = Camera.getMatrix();
		temp.transform(m);
		temp.close();
		canvas.drawPath(temp, cursor);
	}

	@Override
	public Brush copy() {
		return new Scissors();
	}

	@Override
	public void destroy() {
		path.rewind();
		points.clear();
		attributes.reset();
	}

	@Override
	public Stroke getStroke() {
		// Attributes and path are both copied so the returned Stroke is unaffected when destroy()
		// later clears this brush.
		Attributes attributes = this.attributes.copy();
		PathTracer path = new PathTracer();
		path.set(this.path);
		attributes.path = path;
		return new Stroke(copy(), attributes);
	}
}
