/*
 * Draws a tapered ribbon stroke. Each move appends a point, rebuilds two offset outlines on either
 * side of the recorded points, and smooths them into the top and bottom paths. draw walks both
 * outlines in 2-pixel steps, fills a quad between each pair of samples, and can recolor each quad
 * from the canvas through getBlendColor. It also fades the ribbon out over the first alpha pixels.
 * The points, outlines and magnitudes are instance state shared by onDown, onMove, draw and
 * destroy, so onDown must begin a stroke before onMove adds to it.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class GLVertexBrush extends Brush{

	/**
	 * Outline points built by newTaper, one side of the stroke in each list; both lists start at
	 * the first recorded point and end at the last point newTaper used.
	 */
	List<Point> topPoints = new LinkedList<Point>();
	List<Point> bottomPoints = new LinkedList<Point>();
	Interpolator interp = new LinearInterpolator();
	PathTracer top = new PathTracer();
	PathTracer bottom = new PathTracer();
	/**
	 * taperMag is the truncated lambda, and newTaper passes taperMag * 10 to the interpolator;
	 * totalMag is the summed length of all move segments; curMag is the running length inside
	 * newTaper.
	 */
	int taperMag;
	int totalMag;
	int curMag;
	int prevTaperMag;
	
	/**
	 * Subtracted from mixAmount on every draw call, so from the 100 set in onDown mixAmount
	 * reaches 0 after 50 calls.
	 */
	private float mixDecay = 2;
	private int mixAmount = 100;
	/**
	 * Length in pixels over which draw fades the ribbon out; draw also paints nothing until the
	 * top outline is longer than this; onDown sets it to 100.
	 */
	private float alpha = 1000;
	/**
	 * Unmodified copy of the constructor paint; draw rewrites paint's color and alpha, so onDown
	 * and the fade read the original values from here.
	 */
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private boolean blend;
	private boolean mix;
	
	private int initialAlpha;

	public GLVertexBrush(PaintTracer paint, float lambda) {
		size = paint.getStrokeWidth();
		if(size == 0) size = 1;
		
		// The cast drops any fraction of lambda; copy passes taperMag back, so copies keep the
		// truncated value.
		this.taperMag = (int)lambda;
		
		this.paint.set(paint);
		
		origPaint.set(paint);
		
		initialAlpha = paint.getAlpha();
		
		cursor.setColor(paint.getColor());
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setAlpha(paint.getAlpha());
		cursor.setStyle(Paint.Style.STROKE);
		
		blend = true;
		mix = true;
		
		mixAmount = 100;
	}
	
	public void onDown(int x, int y) {
		// Clears the previous stroke's paths, points and totalMag before the first point is
		// recorded.
		destroy();
		alpha = 100;
		mixAmount = 100;
		prevX = x;
		prevY = y;
		
		// Restores the original color, because draw may have left paint set to a blended sample
		// color.
		paint.setColor(origPaint.getColor());
		
		points.add(new Point(x, y));
		// The paint is copied into attributes before applyShadowLayer is called on it.
		attributes.paint.set(paint);
		
		paint.applyShadowLayer();
	}
	
	public void onMove(int x, int y) {
		Line line = new Line(prevX, prevY, x, y);
		totalMag += line.getLength();
		
		points.add(new Point(x, y));
		// Rebuilds both outlines from all points on every move; while fewer than four points exist
		// newTaper returns early, topPoints stays empty, and the smoothing below is skipped.
		newTaper();
		
		if(!topPoints.isEmpty()) {
			smooth(topPoints, top);
			smooth(bottomPoints, bottom);
			
			if(points.size() > 1) {
				Point p1 = points.get(1);
				Point p0 = points.get(0);
				line = new Line(p1, p0);
				int lastIndex = points.size() - 1;
				Point newLast = points.get(lastIndex - 1);
				Point lastPoint = points.get(lastIndex);
				line.init(newLast, lastPoint);
			}
		}
		
		prevX = x;
		prevY = y;
		
	}
	
	public StrokeResult onUp(Canvas canvas) {
		Stroke stroke = null;
		// The shadow is cleared only when a path was drawn; destroy runs on both branches, so the
		// next onDown starts from empty state.
		if(!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		StrokeResult result;
		
		if(stroke == null) {
			destroy();
			result = new StrokeResult();
		}else{
			PathTracer temp = new PathTracer();
			temp.set(path);
			
			// Spacing is twice the global width, scaled by maxPressure unless the pressure mode is
			// SCREEN; width 5 with maxPressure 0.8 gives 8.
			float spacing = 2 * PaintManager.width;
			
			float pressure = Pressure.mode != Pressure.SCREEN ? maxPressure : 1;
			
			result = new StrokeResult(temp, pressure * spacing);
			destroy();
		}
		
		return result;
	}
	
	public void onMultiDown(int x, int y, int x1, int y1) {
		destroy();
		
		// Two-finger gestures reach Hand only while the static Brush.index is 0, but the current
		// stroke is cleared either way.
		if(Brush.index == 0) {
			Hand.onMultiDown(x, y, x1, y1);
		}
	}
	
	public void onMultiMove(int x, int y, int x1, int y1) {
		if(Brush.index == 0) {
			Hand.onMultiMove(x, y, x1, y1);
		}
		
	}
	
	public void onMultiUp() {
		if(Brush.index == 0) {
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) {
		
		mixAmount -= mixDecay;
		if(mixAmount < 0)
			mixAmount = 0;
		
		// Each call starts from the original alpha; the fade below then overwrites it for each
		// quad.
		paint.setAlpha(initialAlpha);
		
		PathMeasure tPM = new PathMeasure(top, false);
		PathMeasure bPM = new PathMeasure(bottom, false);
		
		float tR = tPM.getLength();
		float bR = bPM.getLength();
				
		int step = 2;

		// With alpha at 100 after onDown, nothing is drawn until the smoothed top outline exceeds
		// 100 pixels.
		if(alpha > tR) return;
		
		// With tR = 101 the bound is (int)49.5 = 49, so idx runs from 0 to 48 and the last quad
		// ends at 98 pixels. The bottom outline is read at the same distances, and PathMeasure
		// pins any distance past its length to the end point.
		for(int idx = 0; idx < (int)(tR / step - 1); idx++) {
						
			float[] tmpP1 = new float[2];
			tPM.getPosTan(idx * step, tmpP1, null);

			Point tP = new Point(tmpP1[0], tmpP1[1]);
			
			float[] tmpP2 = new float[2];
			tPM.getPosTan((idx + 1) * step, tmpP2, null);
			
			Point tP1 = new Point(tmpP2[0], tmpP2[1]);
			
			float[] tmpP3 = new float[2];
			bPM.getPosTan((idx + 1) * step, tmpP3, null);
			
			Point bP = new Point(tmpP3[0], tmpP3[1]);
			
			float[] tmpP4 = new float[2];
			bPM.getPosTan(idx * step, tmpP4, null);
			
			Point bP1 = new Point(tmpP4[0], tmpP4[1]);
			
			// The quad's center, the average of its four corners, is where the canvas color is
			// sampled.
			int x = (int)((tP.x + tP1.x + bP.x + bP1.x) / 4);
			int y = (int)((tP.y + tP1.y + bP.y + bP1.y) / 4);

			// The static Brush.blend takes this branch; otherwise the instance blend flag, set
			// true in the constructor, and the inherited test flag decide.
			if(Brush.blend) {
				float sX = x;
				float sY = y;
				int snap = paint.getColor();
				float rd = origPaint.getStrokeWidth();
				// The sample size is the original stroke width, scaled by the current pressure
				// only in SIZE or BOTH modes.
				int size = (int)(rd * ((Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? Pressure.pressure : 1F));
				int alpha = origPaint.getAlpha();
				snap = getBlendColor(sX, sY, snap, size, alpha);
				
				paint.setColor(Color.argb(Color.alpha(snap), Color.red(snap),
						Color.green(snap), Color.blue(snap)));
				
			} else
			if(blend && !test) {
				
				// temporarily override the global blend settings for this sample
				int tempB = Brush.backTreatment;
				boolean tempM = Brush.mix;
				int tempMA = Brush.mixAmount;
				int tempBA = Brush.blendStrength;
				
				// These four global values are in effect only for this one getBlendColor call; the
				// saved values are put back right after it.
				Brush.backTreatment = 2;
				Brush.mix = true;
				Brush.mixAmount = mixAmount;
				Brush.blendStrength = PaintManager.alpha;
				
				float sX = x;
				float sY = y;
				int snap = paint.getColor();
				// This branch samples a radius twice the stroke width.
				float rd = origPaint.getStrokeWidth() * 2;
				int size = (int)(rd * ((Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? Pressure.pressure : 1F));
				int alpha = origPaint.getAlpha();
				snap = getBlendColor(sX, sY, snap, size, alpha);
				
				// Unlike the first branch, this keeps paint's own alpha and takes only the RGB
				// channels from the sample.
				paint.setColor(Color.argb(paint.getAlpha(), Color.red(snap),
						Color.green(snap), Color.blue(snap)));				
				
				Brush.backTreatment = tempB;
				Brush.mix = tempM;
				Brush.mixAmount = tempMA;
				Brush.blendStrength = tempBA;
			}
			
			// fade the segment out along the stroke
			paint.setAlpha((int)(Math.max(0, alpha - idx * step) / alpha * origPaint.getAlpha()));
			
			// With alpha 100 and an original alpha of 255, the quad at idx 10 got (100 - 20) / 100
			// * 255 = 204, and every quad from idx 50 on gets 0. Corners are joined in order: top
			// at idx, top at idx + 1, bottom at idx + 1, bottom at idx.
			Path path = new Path();
			path.moveTo(tP.x, tP.y);
			path.lineTo(tP1.x, tP1.y);
			path.lineTo(bP.x, bP.y);
			path.lineTo(bP1.x, bP1.y);
			path.close();
			
			canvas.drawPath(path, paint);
		}
		
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new GLVertexBrush(p, taperMag);
	}

	@Override
	public void destroy() {
		path.rewind();
		top.rewind();
		bottom.rewind();
		
		points.clear();
		topPoints.clear();
		bottomPoints.clear();
		
		attributes.reset();

		totalMag = 0;
	}
	
	@Override
	public Stroke getStroke() {
		return null;
	}
	

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		canvas.drawCircle(x, y, size - 2, cursor);
	}

	/**
	 * Builds the top and bottom outlines of the tapered stroke from the recorded points.
	 */
	private void newTaper() {
		// Fewer than four points leaves the outlines from the previous call unchanged.
		if(points.size() < 4)
			return;
		
		topPoints.clear();
		bottomPoints.clear();
		
		curMag = 0;
		
		List<Point> we = new LinkedList<Point>();
		List<Point> wee = new LinkedList<Point>();
	
		Point p0 = points.get(0);
		Point p0a = points.get(1);
		
		Line comp = new Line(p0, p0a);
		
		float c0 = comp.getAngle();
		
		float x = p0.x;
		float y = p0.y;
		float x1 = p0.x;
		float y1 = p0.y;

		// Both outlines start at the first point itself, so the ribbon begins in a point.
		we.add(new Point(x, y));
		wee.add(new Point(x1, y1));

		// Rounds the usable count down to 4 plus a multiple of 3: 9 points give (5 / 3) * 3 + 4 =
		// 7, and 4 points give 4; the remaining points wait for later moves.
		int occupied = (points.size() - 4)/3 * 3 + 4;

		// Each pass takes three consecutive points and offsets the middle one; the breaks stop
		// once i + 2 reaches occupied, so occupied 7 gives passes i = 0 to 4.
		for(int i = 0; i < occupied; i++) {
			Point p1 = points.get(i);
			if(i + 1 >= occupied) break;
			Point p2 = points.get(i + 1);
			if(i + 2 >= occupied) break;
			Point p3 = points.get(i + 2);

			comp.init(p1, p2);
			curMag += comp.getLength();
			
			float factor;
			
			// During the first half of totalMag the width follows the distance from the start, and
			// after that the distance to the end, so both ends taper; totalMag / 2 is integer
			// division.
			if(curMag < totalMag / 2)
				factor = interp.interpolate(size, curMag, taperMag * 10F);
			else
				factor = interp.interpolate(size, totalMag - curMag, taperMag * 10F);
			
			// The two offsets go at plus and minus 90 degrees from the chord p1 to p3, placed
			// around the middle point p2.
			comp.init(p1, p3);
			float angle = comp.getAngle();
			
			x = (float) (p2.x + (factor * Math.cos(angle + Math.PI / 2)));
			y = (float) (p2.y + (factor * Math.sin(angle + Math.PI / 2)));
			x1 = (float) (p2.x + (factor * Math.cos(angle - Math.PI / 2)));
			y1 = (float) (p2.y + (factor * Math.sin(angle - Math.PI / 2)));

			we.add(new Point(x, y));
			wee.add(new Point(x1, y1));
		}
		
		// Both outlines end at points[occupied - 1], closing the ribbon to a point; with occupied
		// 7 each outline holds 1 + 5 + 1 = 7 points.
		Point p1 = points.get(occupied - 2);
		Point p2 = points.get(occupied - 2 + 1);
		comp.init(p1, p2);
		
		float c1 = comp.getAngle();
		
		x = p2.x;
		y = p2.y;
		x1 = p2.x;
		y1 = p2.y;
		
		we.add(new Point(x, y));
		wee.add(new Point(x1, y1));
		
		for(Point p : we)
			topPoints.add(p);
		
		for(Point p : wee)
			bottomPoints.add(p);
	}
}
