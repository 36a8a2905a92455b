/*
 * Turns the stroke points into a filled outline that is narrow at both ends and widest in the
 * middle, and draws it with a blurred, half-alpha copy of the caller's paint. Pointer events feed
 * the points, and onMove rebuilds the outline on every move. The points keep only the newest
 * stretch of the stroke. newTaper offsets each point sideways to make the two edges, and the
 * result is either joined with straight lines or passed to newSmooth for cubic curves. The outline
 * is copied into the shared path, which draw paints and onUp hands on before destroy clears all
 * stroke state.
 */
package com.dalvetec.painter.brushes.old;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Attributes;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;

import java.util.LinkedList;
import java.util.List;

public class ZenBristle extends Brush {

	/**
	 * Closed outline: the first half runs forward along one edge, and the second half runs back
	 * along the other edge to the start.
	 */
	List<Point> taperPoints = new LinkedList<Point>();
	PathTracer temp = new PathTracer();

	PaintTracer origPaint;
	private float prevTaper;

	Interpolator interp = new LinearInterpolator();

	/**
	 * One 1f is appended per point, but this list is never trimmed along with points, so
	 * newTaper's indices read from its oldest entries.
	 */
	List<Float> pressures = new LinkedList<Float>();

	/**
	 * Compound addition of float lengths truncates the running sum to an int at each step.
	 */
	int totalMag;
	int curMag;
	/**
	 * Sets the trailing window: onMove keeps at most 3 * paths points.
	 */
	private int paths = 6;
	float taperMag;
	float initialRatio;
	float initialSize;
	float prevTaperMag;
	int drawCount;

	public ZenBristle(PaintTracer paint, boolean smooth, float taperMag, float initialRatio) {
		origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		type = 175;
		Brush.initialBright = 0;

		init(paint, smooth, taperMag, initialRatio);
	}

	// call this for initialization instead of constructor
	private void init(PaintTracer paint, boolean smooth, float taperMag, float initialRatio) {
		this.smooth = smooth;

		size = paint.getStrokeWidth() / 2f;
		if (size == 0)
			size = 1;

		// Truncated to a whole number, so 2.7 becomes 2, and 0.5 becomes 0 and is then raised to
		// 1.
		this.taperMag = (int) taperMag;
		if (this.taperMag == 0)
			this.taperMag = 1;

		// origPaint now refers to the caller's paint object at full alpha, while this.paint is a
		// working copy with half alpha and a blur mask.
		origPaint = paint;
		
		this.paint.set(paint);
		this.paint.setAlpha((int) (paint.getAlpha() * 0.5f));
		this.paint.setBlurMask(8f, 1);
				
		this.initialRatio = initialRatio;
		// Half-width used at both ends of the outline, where the taper starts and finishes.
		this.initialSize = size * initialRatio;

		paint.setStyle(Paint.Style.FILL);
		this.paint.setStyle(Paint.Style.FILL);
		
		cursor.setColor(paint.getColor());
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setAlpha(paint.getAlpha());
		cursor.setStyle(Paint.Style.STROKE);
		
	}

	@Override
	public void onDown(float x, float y) {
		// Clears any leftover points, outline and attributes from the previous stroke before
		// starting a new one.
		destroy();

		prevX = x;
		prevY = y;
		
		//for blending held paint
		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(), (int) (size*2f), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		else
			paint.set(origPaint);

		pressures.add(1f);
		path.moveTo(prevX, prevY);
		temp.moveTo(prevX, prevY);
		
		points.add(new Point(x, y));
		attributes.paint.set(paint);
		
		//shadowLayer
		paint.applyShadowLayer();
	}

	@Override
	public void onMove(float x, float y) {
		points.add(new Point(x, y));
		pressures.add(1f);
		
		Line line;
		
		//for blending held paint
		if (blend) {
			int color = getBlendColor(x, y, paint.getColor(), (int) size, origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}

		// If we have enough points form a tail peice and remove
		if (points.size() >= 3 * paths) {
			while (points.size() > 3 * paths - 2) {
				points.remove(0);
			}
		}

		// Length of the retained polyline, which decides where the taper switches from growing to
		// shrinking.
		totalMag = 0;
		line  = new Line(prevX, prevY, x, y);
		for (int i = 0; i < points.size() - 1; i++) {
			line.init(points.get(i), points.get(i + 1));
			totalMag += line.getLength();
		}

		// Does nothing until there are 4 points, so until then taperPoints stays empty and path
		// still holds only the moveTo from onDown.
		newTaper();

		if (!taperPoints.isEmpty()) {

			temp.rewind();

			if (!smooth) {
				Point point = taperPoints.get(0);
				temp.moveTo(point.x, point.y);
				for (int i = 1; i < taperPoints.size(); i++) {
					point = taperPoints.get(i);
					temp.lineTo(point.x, point.y);
				}
				temp.close();
			} else
				newSmooth(taperPoints, temp);

			//Initialize line for getting size of the end of the stroke
			if (points.size() > 1) {
				
				line = new Line(points.get(1), points.get(0));
				int size = points.size();
				line.init(points.get(size - 2), points.get(size - 1));
			}
			
			// The whole path is replaced on every move rather than extended.
			path.set(temp);

		}

		prevX = x;
		prevY = y;
		
		drawCount = 0;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas) {
		// Draws the final outline before path is read and then cleared.
		draw(canvas);
		
		Stroke stroke = null;
		
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		StrokeResult result;
		if (stroke == null) {
			destroy();
			result = new StrokeResult();
		}
		else {
			// The path is copied before destroy runs, because destroy rewinds this.path.
			PathTracer newPath = new PathTracer();
			newPath.set(this.path);
			
			// maxPressure scales the result except in pressure mode 1.
			float pressure = Pressure.mode != 1 ? maxPressure : 1f;
			
			//Add extra size similar to size in zen ink
			float size = pressure * (PaintManager.width*2);
			
	
			result = new StrokeResult(newPath, size);
			destroy();
		}
		
		return result;
	}


	@Override
	public void onMultiDown(float x0, float y0, float x1, float y1) {
		destroy();

		// If we're simulating the 2 finger tool use the
		// onMultiDown
		// to set that up and for the rest just add onto
		// the temp canvas
		if (index == 0)
			Hand.onMultiDown(x0, y0, x1, y1);
	}

	@Override
	public void onMultiMove(float x0, float y0, float x1, float y1) {
		// If we're simulating the 2 finger tool use it
		if (index == 0)
			Hand.onMultiMove(x0, y0, x1, y1);
	}

	@Override
	public void onMultiUp() {
		// If we're simulating the 2 finger tool finish it
		if (index == 0)
			Hand.onMultiUp();
	}

	@Override
	public void draw(Canvas canvas) {
		// Pressure only scales alpha in modes 1 and 2. For example, PaintManager.alpha 200 at
		// pressure 1.5 gives 300, which is capped at 255.
		float pressure = (Pressure.mode == 1 || Pressure.mode == 2) ? Pressure.pressure : 1f;
		
		int alpha = (int) (PaintManager.alpha * pressure);
		if (alpha > 255) alpha = 255;
		paint.setAlpha(alpha);
		
		if (canvas != null)
			canvas.drawPath(path, paint);
		
		drawCount++;
	}

	@Override
	public Brush copy() {
		PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		// The copy's init halves the alpha of this already working paint once more for its own
		// drawing paint.
		return new ZenBristle(paint, smooth, taperMag, initialRatio);
	}

	@Override
	public void destroy() {
		this.drawCount = 0;
		pressures.clear();
		path.rewind();
		temp.rewind();
		points.clear();
		taperPoints.clear();
		attributes.reset();
		totalMag = 0;
	}

	@Override
	public Stroke getStroke() {
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}
	
	@Override
	public void drawCursor(Canvas canvas, float x, float y) {
		// The ring is drawn 2 pixels inside the brush half-width, using the 2-pixel stroke set in
		// init.
		canvas.drawCircle(x, y, size - 2, cursor);
	}

	private void newTaper() {
		if (points.size() >= 4) {
			taperPoints.clear();

			curMag = 0;
			List<Point> tap1 = new LinkedList<Point>();
			List<Point> tap2 = new LinkedList<Point>();

			Point p0 = points.get(0);
			Point p1 = points.get(1);

			Line l = new Line(p0, p1);

			float theta = l.getAngle();
			// Start cap: two points at distance initialSize on each side of p0, perpendicular to
			// the first segment.
			float ax = (float) (p0.x + ((initialSize) * pressures.get(0)) * Math.cos(theta + Math.PI / 2.0));
			float ay = (float) (p0.y + ((initialSize) * pressures.get(0)) * Math.sin(theta + Math.PI / 2.0));
			float bx = (float) (p0.x + ((initialSize) * pressures.get(0)) * Math.cos(theta - Math.PI / 2.0));
			float by = (float) (p0.y + ((initialSize) * pressures.get(0)) * Math.sin(theta - Math.PI / 2.0));

			// The cap points are then pushed forward by half the first segment's length to give c
			// and d.
			float offset = l.getLength() / 2f;
			float cx = (float) (ax + (offset) * Math.cos(theta));
			float cy = (float) (ay + (offset) * Math.sin(theta));
			float dx = (float) (bx + (offset) * Math.cos(theta));
			float dy = (float) (by + (offset) * Math.sin(theta));

			tap1.add(new Point(ax, ay));
			tap2.add(new Point(bx, by));
			tap1.add(new Point(cx, cy));
			tap2.add(new Point(dx, dy));

			// last is the largest value of the form 3k + 4 that does not exceed the point count,
			// so 5 points give 4 and 7 points give 7; points past last are ignored.
			int last = (points.size() - 4) / 3;
			last = 3 * last + 4;

			float curSize;

			// Stops when i + 2 reaches last, so there are last - 2 passes, each adding one point
			// per side at p3 and aimed along the direction from p2 to p4.
			for (int i = 0; i < last; i++) {
				Point p2 = points.get(i);

				Point p3;
				if (i + 1 < last)
					p3 = points.get(i + 1);
				else
					break;

				Point p4;
				if (i + 2 < last)
					p4 = points.get(i + 2);
				else
					break;

				l.init(p2, p3);
				curMag += l.getLength();

				// Width grows with distance from the start until half of totalMag (integer
				// division), and after that with distance from the end, so both ends narrow toward
				// initialSize.
				if (curMag < totalMag / 2)
					curSize = (initialSize) * pressures.get(0) + interp.interpolate(size * pressures.get(i) - (initialSize )
							* pressures.get(0), curMag, 10 * (taperMag));
				else
					curSize = (initialSize) * pressures.get(0) + interp.interpolate(size * pressures.get(i) - (initialSize )
							* pressures.get(0), totalMag - curMag, 10 * (taperMag));

				l.init(p2, p4);

				theta = l.getAngle();
				ax = (float) (p3.x + curSize * Math.cos(theta + Math.PI / 2.0));
				ay = (float) (p3.y + curSize * Math.sin(theta + Math.PI / 2.0));
				bx = (float) (p3.x + curSize * Math.cos(theta - Math.PI / 2.0));
				by = (float) (p3.y + curSize * Math.sin(theta - Math.PI / 2.0));

				tap1.add(new Point(ax, ay));
				// The opposite edge is prepended, so tap2 ends up ordered from the stroke's end
				// back to its start.
				tap2.add(0, new Point(bx, by));
			}

			// End cap built like the start cap, on the last segment kept.
			Point p2 = points.get(last - 2);
			Point p3 = points.get(last - 1);
			l.init(p2, p3);
			theta = l.getAngle();
			ax = (float) (p3.x + ((initialSize ) * pressures.get(0)) * Math.cos(theta + Math.PI / 2.0));
			ay = (float) (p3.y + ((initialSize) * pressures.get(0)) * Math.sin(theta + Math.PI / 2.0));
			bx = (float) (p3.x + ((initialSize) * pressures.get(0)) * Math.cos(theta - Math.PI / 2.0));
			by = (float) (p3.y + ((initialSize) * pressures.get(0)) * Math.sin(theta - Math.PI / 2.0));

			offset = l.getLength() / 2f;
			cx = (float) (ax + (offset) * Math.cos(theta));
			cy = (float) (ay + (offset) * Math.sin(theta));
			dx = (float) (bx + (offset) * Math.cos(theta));
			dy = (float) (by + (offset) * Math.sin(theta));

			tap1.add(new Point(ax, ay));
			tap2.add(0, new Point(bx, by));
			tap1.add(new Point(cx, cy));
			tap2.add(0, new Point(dx, dy));

			// tap1 followed by tap2 traces the outline once around. With 4 points each list has 6
			// entries, so there are 12 in all, which is never below newSmooth's minimum of 8.
			for (Point p : tap1)
				taperPoints.add(p);
			for (Point p : tap2)
				taperPoints.add(p);

		}
	}

	/**
	 * Draw:
	 * 
	 * Start the subpath that is the shape of the large front triangle
	 * 
	 * Append the two sub paths that represent the path traversed behind the tip
	 * of the pen
	 * 
	 * For the middle section intentionally reverse the order of the trailing
	 * paths so that it correctly joins to the tip of the center triangle
	 * 
	 * For the end section of the path don't reverse the order and join to the
	 * first vertex of the initial, large end triangle
	 * 
	 * Ensure the last portion is back to the first triangle and close the path
	 * 
	 * The number of trailing points kept for this shape is set by paths.
	 */

		private void newSmooth(List<Point> points, PathTracer path) {
			// The parameters points and path hide the fields of the same names, so this method
			// reads and writes only what it is given.
			PathTracer temp = new PathTracer();

			int size = points.size();

			if (size < 8)
				return;

			// Splits the outline into the forward edge and the return edge, since tap1 and tap2
			// have equal sizes.
			int half = size / 2;

			Point pa, pb, pc, pd;

			pa = points.get(1);

			temp.moveTo(pa.x, pa.y);
			// Trace for 12 points, half 6: the curve is moved to p1, then i=2 gives a cubic
			// through p2 and p3 ending at the midpoint of p3 and p5; i=5 adds nothing.
			for (int i = 2; i < half; i += 3) {
				if (i + 3 < half) {
					pa = points.get(i);
					pb = points.get(i + 1);
					pc = points.get(i + 3);
					Line l = new Line(pb, pc);

					pd = l.getCenter();
					temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pd.x, pd.y);
				} else if (i + 2 < half) {
					pa = points.get(i);
					pb = points.get(i + 1);
					pc = points.get(i + 2);
					temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pc.x, pc.y);
				}
			}

			// Bridge across the far end cap, from the end of the forward edge to the start of the
			// return edge.
			pa = points.get(half - 1);
			pb = points.get(half);
			pc = points.get(half + 1);
			temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pc.x, pc.y);

			for (int i = half + 1; i < size - 1; i += 3) {
				if (i + 3 < size) {
					pa = points.get(i);
					pb = points.get(i + 1);
					pc = points.get(i + 3);
					Line l = new Line(pb, pc);
					pd = l.getCenter();
					temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pd.x, pd.y);
				} else if (i + 2 < size - 1) {
					pa = points.get(i);
					pb = points.get(i + 1);
					pc = points.get(i + 2);
					temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pc.x, pc.y);
				}
			}

			// Closing cubic from the last point through p0 back to p1, where the outline began.
			pa = points.get(size - 1);
			pb = points.get(0);
			pc = points.get(1);

			temp.cubicTo(pa.x, pa.y, pb.x, pb.y, pc.x, pc.y);

			temp.close();

			path.set(temp);
		}

}
