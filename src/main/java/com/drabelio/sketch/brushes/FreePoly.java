/*
 * Brush that outlines a free-form polygon from the touch points and returns the whole path as a
 * stroke. onDown starts the path, onMove extends it either with straight segments or by smoothing
 * the accumulated points, and onUp closes the path and pairs a snapshot of it with the paint in a
 * Stroke. A replay draws the saved path directly rather than re-running touches, and the path is
 * written to text and read back from it.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FreePoly extends Brush {

	/**
	 * When true, the smoothed outline begins and ends at the centre of the line from the first to
	 * the latest point.
	 */
	boolean round;
	boolean prevRound;

	public FreePoly(PaintTracer paint, boolean smooth, boolean round) {
		type = BrushManager.FREE_POLY;
		
		this.paint = paint;
		this.smooth = smooth;
		this.round = round;
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, 0xffcccccc);
	}

	@Override
	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		
		if(blend){
			// Blending here uses the global PaintManager colour and alpha with a fixed 100 rather
			// than the brush size.
			int blendColor = getBlendColor(x, y, PaintManager.color, 100, PaintManager.alpha);
			paint.setColor(Color.argb(Color.alpha(blendColor), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
		} 
		
		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		attributes.paint.set(paint);
		paint.applyShadowLayer();
	}

	@Override
	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		List<Point> point = new LinkedList<Point>();
		if (round) {
			// Builds the list center, all points, center so both ends of the smoothed outline meet
			// at that centre.
			Line line = new Line(points.get(0), points.get(points.size() - 1));
			Point center = line.getCenter();
			point.add(center);
			for (Point p : points)
				point.add(p);
			point.add(center);
		}
		if(smooth){
			// smooth is given the whole point list on each move, while the straight mode only
			// appends one segment.
			smooth(round ? point : points, path);
		}		
		else 
			path.lineTo(x, y);
		prevX = x;
		prevY = y;
		
	}

	@Override
	public Stroke onUp() {
		Stroke stroke = null;
		if(!path.isEmpty()){
			// Closing here makes the stored path a closed polygon.
			path.close();
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();
		return stroke;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if(index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}

	@Override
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
		// Closes a copy so the preview shows a closed shape while the live path stays open for
		// further lineTo calls.
		PathTracer temp = new PathTracer();
		temp.set(path);
		temp.close();
		PaintTracer.drawPath(canvas, temp, paint);
	}

	@Override
	public Brush copy() {
		PaintTracer p= new PaintTracer(1);
		p.set(paint);
		FreePoly copy = new FreePoly(p, smooth, round);
		return copy;
	}

	@Override
	public void destroy() {
		path.rewind();
		points.clear();
		attributes.reset();
	}

	@Override
	public void redraw(Canvas canvas, Attributes attrs) {
		canvas.drawPath(attrs.path, attrs.paint);
	}

	@Override
	public void setupDialog(BrushDialog brushDialog) {
	}

	@Override
	public void createFromString(String s) {

		path = PathTracer.createPathFromString(s);
	}

	@Override
	public void save(BufferedWriter buf, Attributes attrs) throws IOException {

		// Record format: the type 13, "b", the paint, "b", then the path.
		buf.write(Integer.toString(13));
		buf.write("b");
		attrs.paint.save(buf);
		buf.write("b");
		attrs.path.save(buf);

	}

	@Override
	public Stroke getStroke() {
		Attributes attrs = attributes.copy();
		// A separate PathTracer is filled from the live path because destroy() rewinds the live
		// path right after onUp takes the stroke.
		PathTracer path = new PathTracer();
		path.set(this.path);
		attrs.path = path;
		return new Stroke(copy(), attrs);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);		
	}

	@Override
	public String toString() {
		return "13";
	}
}
