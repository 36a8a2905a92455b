/*
 * Lasso brush that turns a finger-drawn outline into a selection. Touches build a smoothed path,
 * draw previews it closed with a dashed cursor paint, and onUp hands a copy to SelectionManager
 * instead of producing a stroke. Two-finger gestures are passed to Hand.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.SelectionManager;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Point;

public class Scissors extends Brush{
	
	PaintTracer cursor = new PaintTracer(1);
	
	public Scissors(){
		type = BrushManager.SCISSORS;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
		// Dash pattern of 5 on and 5 off, phase 1, for the lasso outline.
		DashPathEffect dash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		cursor.setPathEffect(dash);
	}
	
	public void onDown(int x, int y){
		// Each new lasso discards the previous path and the current selection.
		destroy();
		SelectionManager.clear();
		prevX = x;
		prevY = y;
		path.moveTo(prevX, prevY);
		points.add(new Point(x,y));
	}
	public void onMove(int x, int y){
		points.add(new Point(x,y));
		// The whole path is rebuilt from all points on every move, so the cost grows with stroke
		// length.
		smooth(catmullPopulate(points, 2), path);
		prevX = x;
		prevY = y;
	}
	public StrokeResult onUp(Canvas canvas){
		PathTracer temp = new PathTracer();
		temp.set(path);
		// A copy is stored because destroy rewinds the brush's own path right after.
		SelectionManager.add(temp);
		destroy();
		// Returns null, as a lasso leaves nothing on the canvas.
		return null;
	}

	@Override
	public void drawCursor(Canvas canvas, int sx, int sy) {
		return;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2){
		destroy();
		// Gestures reach Hand only when index is 0.
		if (index == 0){
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0){
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiUp() {
		if (index == 0){
			Hand.onMultiUp();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		PathTracer temp = new PathTracer();
		temp.set(path);
		// Camera.getMatrix is applied to a copy, so the stored path stays in its own coordinates.
		temp.transform(Camera.getMatrix());
		temp.close();
		canvas.drawPath(temp, cursor);
	}

	@Override
	public Brush copy() {
		return new Scissors();
	}

	public void destroy(){
		path.rewind();
		points.clear();
		attributes.reset();
	}

	@Override
	public Stroke getStroke(){
		Attributes attributes = this.attributes.copy();
		PathTracer path = new PathTracer();
		path.set(this.path);
		attributes.path = path;
		return new Stroke(copy(), attributes);

	}
	

}
