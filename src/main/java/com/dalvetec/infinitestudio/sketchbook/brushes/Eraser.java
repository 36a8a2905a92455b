/*
 * Implements an erasing brush that records touch points into a path, draws that path onto the
 * current layer and turns the finished path into a Stroke for replay. onDown clears earlier state
 * and starts the path, onMove extends it with either smoothed curves or straight segments, and
 * onUp finishes it and returns a StrokeResult. redraw replays a saved stroke by clearing pixels
 * along its stored path.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;

public class Eraser extends Brush {

	/**
	 * size is taken from the given paint's stroke width and sets the cursor circle's diameter.
	 * attributes.paint is assigned the passed object itself, not a copy, and onDown later
	 * overwrites its values with set.
	 */
	public Eraser(PaintTracer paint, boolean smooth) {
		isEraser = true;
		this.smooth = smooth;
		this.paint.set(paint);
		size = this.paint.getStrokeWidth();

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2f);
		cursor.setShadowLayer(2, 1, 1, 0xFFCCCCCC);

		attributes.paint = paint;
	}

	@Override
	public void onDown(float x, float y) {
		// Clears points and path from any earlier stroke so the new stroke does not join onto it.
		destroy();
		prevX = x;
		prevY = y;
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	@Override
	public void onMove(float x, float y) {
		points.add(new Point(x, y));

		// smooth chooses between the curve helpers run over the recorded points and a straight
		// segment to the new point.
		if (smooth)
			quadSmooth(catmullPopulate(points, 2), path, false);
		else
			path.lineTo(x, y);

		prevX = x;
		prevY = y;
	}

	@Override
	public StrokeResult onUp(Canvas canvas) {
		// The smoothing helper runs once more with its last flag set to true before the path is
		// turned into a stroke.
		if (smooth)
			quadSmooth(catmullPopulate(points, 2), path, true);
		Stroke stroke = null;
		// An empty path, such as one from a tap that added no segments, gives no Stroke and an
		// empty StrokeResult.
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
			// The path is copied before destroy rewinds it. The reported width is twice the stroke
			// width, for example 30 becomes 60.
			PathTracer result_path = new PathTracer();
			result_path.set(path);
			float w = paint.getStrokeWidth();
			result = new StrokeResult(result_path, w * 2f);
			destroy();
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		// Ignores the canvas argument and always draws onto the current layer canvas from
		// BitmapManager.
		BitmapManager.getCurrentLayerCanvas().drawPath(path, paint);
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new Eraser(p, smooth);
	}

	@Override
	public void destroy() {
		points.clear();
		path.rewind();
		attributes.reset();
	}

	@Override
	public Stroke getStroke() {
		// Snapshots attributes, path and paint into new objects, so the Stroke stays intact after
		// destroy rewinds this brush's path.
		Attributes result_attributes = attributes.copy();
		PathTracer path = new PathTracer();
		path.set(this.path);
		result_attributes.path = path;
		result_attributes.paint.set(paint);
		return new Stroke(copy(), result_attributes);
	}

	/**
	 * Draws a circle of radius size/2 at the last recorded point, for example radius 20 for size
	 * 40; nothing is drawn after destroy empties points.
	 */
	public void drawCursor(Canvas canvas) {
		if (!points.isEmpty()) {
			Point p = points.get(points.size() - 1);
			float x = p.x;
			float y = p.y;
			canvas.drawCircle(x, y, size / 2f, cursor);
		}
	}

	/**
	 * Uses a fresh Paint with the CLEAR transfer mode, so pixels under the stored path become
	 * transparent whatever the saved color. Width is copied from the stored paint, and style and
	 * cap are forced to stroke and round.
	 */
	public void redraw(Canvas canvas, Attributes attributes) {
		Paint erasePath = new Paint(Paint.ANTI_ALIAS_FLAG);
		erasePath.set(attributes.paint);
		erasePath.setStyle(Paint.Style.STROKE);
		erasePath.setStrokeCap(Paint.Cap.ROUND);
		erasePath.setStrokeWidth(attributes.paint.getStrokeWidth());
		erasePath.setAlpha(0xff);
		erasePath.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(attributes.path, erasePath);
	}
}
