/*
 * Draws a tapered ribbon along the touch path. Each move adds a point and updates the total
 * length, then newTaper rebuilds top and bottom outline points offset to either side of the path,
 * and smooth turns them into the top and bottom paths. draw walks both paths in 2-unit steps and
 * fills a quad between each pair of samples. It can blend each quad's colour with what
 * getBlendColor returns at the quad centre, and it fades alpha with distance along the path.
 * getStroke returns null, so nothing is kept as a Stroke when the finger lifts.
 */
package com.dalvetec.painter.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;

import java.util.LinkedList;
import java.util.List;

public class GLVertexBrush extends Brush {
	
	/**
	 * Outline points above and below the touch path, rebuilt from scratch by newTaper; they are
	 * added in pairs, so both lists have the same length.
	 */
	List<Point> topPoints = new LinkedList<Point>();
	List<Point> bottomPoints = new LinkedList<Point>();
	Interpolator interp = new LinearInterpolator();
	/**
	 * Paths that smooth produces from the outline lists; draw measures both of them and destroy
	 * rewinds them.
	 */
	PathTracer top = new PathTracer();
	PathTracer bottom = new PathTracer();
	/**
	 * totalMag sums segment lengths since the last destroy, and curMag is the running length
	 * inside one newTaper pass; both are ints, so the fraction is dropped after each addition.
	 */
	int totalMag, curMag;
	int taperMag, prevTaperMag;
	private boolean blend, mix;
	private float mixDecay = 2f;
	private int mixAmount = 100;
	/**
	 * Length in path units over which draw fades the stroke; onDown sets it to 100, and draw draws
	 * nothing while the top path is shorter than this.
	 */
	private float alpha = 1000;
	private int initialAlpha;
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public GLVertexBrush(PaintTracer paintyThingy, float tMag) {
		size = paintyThingy.getStrokeWidth();
		// A zero width is raised to 1 so the taper and the cursor start from a positive size.
		if(size == 0) size = 1;
		taperMag = (int) tMag;
		paint.set(paintyThingy);
		origPaint.set(paintyThingy);
		initialAlpha = paintyThingy.getAlpha();
		
		cursor.setColor(paintyThingy.getColor());
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setAlpha(paintyThingy.getAlpha());
		cursor.setStyle(Paint.Style.STROKE);
		blend = true;
		mix = true;
		mixAmount = 100;
	}
	
	public void onDown(int x, int y) {
		destroy();
		// Each press restores the fade length and the blend mix, and resets the colour to the
		// original because draw overwrites it while blending.
		alpha = 100;
        mixAmount = 100;
        prevX = x;
        prevY = y;
        paint.setColor(origPaint.getColor());
        points.add(new Point(x,y));
        attributes.paint.set(paint);
        paint.applyShadowLayer();
    }
	
	public void onMove(int x, int y) {
		Line line = new Line(prevX,prevY, x,y);
        // totalMag must be updated before newTaper, which uses it to find the halfway point of the
        // stroke.
        totalMag += line.getLength();
        points.add(new Point(x,y));
        // newTaper does nothing until four points exist; with fewer points the outline lists stay
        // empty and smooth is skipped.
        newTaper();
        if(!topPoints.isEmpty()) {
        	smooth(topPoints, top);
        	smooth(bottomPoints, bottom);
        	if(points.size() > 1) {
        		Line line2 = new Line(points.get(1),points.get(0));
        		line2.init(points.get(points.size()-2),points.get(points.size()-1));
        	}
        }
        prevX = x;prevY = y;
    }
	
	public StrokeResult onUp(Canvas canvas) {
		Stroke stroke = null;
		// Because getStroke returns null, this method always ends in the first branch, with
		// destroy and an empty StrokeResult.
		if(path.isEmpty() == false) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		if(stroke == null) {
			destroy();
			return new StrokeResult();
		}else{
			PathTracer tempPath = new PathTracer();
			tempPath.set(path);
			float fsize = 2*PaintManager.width;
			if(Pressure.mode==1) fsize *= 1;
			else fsize *= maxPressure;
			StrokeResult result = new StrokeResult(tempPath, fsize);
			destroy();
			return result;
		}
	}

	public void onMultiDown(int x, int y, int x2, int y2) {
		// A second finger discards the stroke in progress, and only index 0 passes the gesture on
		// to Hand.
		destroy();
		if(index==0) Hand.onMultiDown(x, y, x2, y2);
	}
	
	public void onMultiMove(int x, int y, int x2, int y2) {
		if(index==0) Hand.onMultiMove(x, y, x2, y2);
	}
	
	public void onMultiUp() {
		if(index==0) Hand.onMultiUp();
	}

	public void draw(Canvas canvas) {
		// mixAmount is an int, so each call lowers it by 2 from 100 and it hits the floor of 0
		// after 50 draws; onDown restores it.
		mixAmount-=mixDecay;
		if(mixAmount<0) mixAmount = 0;
		paint.setAlpha(initialAlpha);
		PathMeasure tPM = new PathMeasure(top, false);
		PathMeasure bPM = new PathMeasure(bottom, false);
		float length = tPM.getLength();
		float length2 = bPM.getLength();
		int step = 2;
		// A top length of 41 gives tl 19, with quads starting at 0, 2 and so on up to 36. The
		// bottom path is sampled at the same distances, and PathMeasure pins any distance past its
		// own length to the end.
		int tl = (int) (length/step - 1);
		if(alpha>length) return;
		for(int x = 0; x < tl; x++) {
			int xr = x;
			float[] pos1 = {0,0};
			tPM.getPosTan(xr*step,pos1,null);
			Point p1 = new Point(pos1[0],pos1[1]);
			float[] pos2 = {0,0};
			tPM.getPosTan((xr+1)*step,pos2,null);
			Point p2 = new Point(pos2[0],pos2[1]);
			float[] pos3 = {0,0};
			bPM.getPosTan((xr+1)*step,pos3,null);
			Point p3 = new Point(pos3[0],pos3[1]);
			float[] pos4 = {0,0};
			bPM.getPosTan(xr*step,pos4,null);
			Point p4 = new Point(pos4[0],pos4[1]);
			// The average of the quad's four corners is the point where getBlendColor samples.
			int x2 = (int) ((p1.x+p2.x+p3.x+p4.x)/4);
			int y2 = (int) ((p1.y+p2.y+p3.y+p4.y)/4);
			if(Brush.blend) {
				// Pressure scales the sample size only in modes 0 and 2: a width of 20 with
				// pressure 0.5 gives 10, and any other mode gives 20.
				float blendSize = (Pressure.mode != 0 && Pressure.mode != 2 ? 1 : Pressure.pressure) * origPaint.getStrokeWidth();
				int color = getBlendColor(x2, y2, paint.getColor(), (int) blendSize, origPaint.getAlpha());
				paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
			}else if(blend && !test) {
				// Temporarily override the shared blend settings, then restore them
				int prevBackTreatment = Brush.backTreatment;
				boolean prevMix = Brush.mix;
				int prevMixAmount = Brush.mixAmount;
				int prevBlendStrength = Brush.blendStrength;
				Brush.backTreatment = 2;
				Brush.mix = true;
				Brush.mixAmount = mixAmount;
				Brush.blendStrength = PaintManager.alpha;
				// This branch samples over twice the original width and keeps the paint's current
				// alpha instead of the blended one.
				float blendSize = (Pressure.mode != 0 && Pressure.mode != 2 ? 1 : Pressure.pressure) * (origPaint.getStrokeWidth() * 2);
				int color = getBlendColor(x2, y2, paint.getColor(), (int) blendSize, origPaint.getAlpha());
				paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
				Brush.backTreatment = prevBackTreatment;
				Brush.mix = prevMix;
				Brush.mixAmount = prevMixAmount;
				Brush.blendStrength = prevBlendStrength;
			}
			// Alpha falls linearly with distance from the path start: with alpha 100 and an
			// original alpha of 255, the quad at 0 gets 255, the quad at 50 gets 127 and the quad
			// at 100 gets 0.
			paint.setAlpha((int) (((alpha-(x*step))/alpha)*origPaint.getAlpha()));
			Path path = new Path();
			path.moveTo(p1.x, p1.y);
			path.lineTo(p2.x, p2.y);
			path.lineTo(p3.x, p3.y);
			path.lineTo(p4.x, p4.y);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
	
	public void drawCursor(Canvas canvas, int x, int y) {
		canvas.drawCircle(x, y, size-2, cursor);
	}

	@Override
	public Brush copy() {
		// The copy is built from the paint as it is now; draw changes its colour and alpha, so
		// those become the copy's starting values.
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new GLVertexBrush(p, taperMag);
	}

	@Override
	public void destroy() {
		// Clears all geometry and totalMag but leaves alpha and mixAmount, which onDown resets.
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
	
	private void newTaper() {
		// With fewer than four points the previous outline lists are kept unchanged.
		if(points.size()<4) return;
		topPoints.clear();
		bottomPoints.clear();
		curMag = 0;
		List<Point> top = new LinkedList<Point>();
		List<Point> bottom = new LinkedList<Point>();
		Point tpa = points.get(0);
		Point tpb = points.get(1);
		Line l = new Line(tpa, tpb);
		float angle = l.getAngle();
		float x1 = tpa.x;
		float y1 = tpa.y;
		float x2 = tpa.x;
		float y2 = tpa.y;
		top.add(new Point(x1, y1));
		bottom.add(new Point(x2, y2));
		// The point count is rounded down to 4 plus a multiple of 3, so 9 points give 7 loops. The
		// loop then runs for x from 0 to 4 and offsets points 1 to 5, and the end cap uses points
		// 5 and 6, so points 7 and 8 wait for a later rebuild.
		int loops = (points.size()-4)/3;
		loops = loops*3 + 4;
		for(int x = 0; x < loops; x++) {
			Point tp0 = points.get(x);
			if(x+1>=loops) break;
			Point tp1 = points.get(x+1);
			if(x+2>=loops) break;
			Point tp2 = points.get(x+2);
			l.init(tp0, tp1);
			curMag += l.getLength();
			float tmag = 0;
			// The offset comes from the nearer end: below half of totalMag (integer division)
			// curMag counts from the start, otherwise the remaining length totalMag - curMag is
			// used.
			if(curMag<totalMag/2) {
				tmag = interp.interpolate(size, curMag, taperMag*10);
			}else{
				tmag = interp.interpolate(size, totalMag-curMag, taperMag*10);
			}
			// The normal at tp1 follows the chord from tp0 to tp2; top is offset by tmag at +90
			// degrees and bottom at -90 degrees.
			l.init(tp0, tp2);
			angle = l.getAngle();
			x1 = (float) (tp1.x+tmag*Math.cos(angle+Math.PI/2));
			y1 = (float) (tp1.y+tmag*Math.sin(angle+Math.PI/2));
			x2 = (float) (tp1.x+tmag*Math.cos(angle-Math.PI/2));
			y2 = (float) (tp1.y+tmag*Math.sin(angle-Math.PI/2));
			top.add(new Point(x1, y1));
			bottom.add(new Point(x2, y2));
		}
		loops = loops-2;
		tpa = points.get(loops);
		tpb = points.get(loops+1);
		l.init(tpa, tpb);
		angle = l.getAngle();
		// The start and end outline points sit on the touch path itself, so the ribbon closes to a
		// point at both ends.
		x1 = tpb.x;
		y1 = tpb.y;
		x2 = tpb.x;
		y2 = tpb.y;
		top.add(new Point(x1, y1));
		bottom.add(new Point(x2, y2));
		for(Point p : top) {
			topPoints.add(p);
		}
		for(Point p : bottom) {
			bottomPoints.add(p);
		}
	}

}
