/*
 * Turns a pointer trail into a closed, filled outline whose half-width grows from a start size
 * through the middle of the stroke and narrows toward the end. onDown and onMove each add one
 * entry to both points and pointers, and newTaper reads the two lists at the same index. After
 * each move, constructPath has newTaper offset every sample perpendicular to the stroke into top
 * and bottom edges, then joins them into path, either with straight lines or with newSmooth's
 * cubic curves. onUp draws the final outline, hands a copy back in a StrokeResult and clears the
 * stroke state. save, load and resetToDefaultSettings keep size, opacity, taper length and initial
 * ratio under keys per preset.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes.vector;

import android.content.SharedPreferences;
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
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Pointer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.StrokeResult;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.util.LinkedList;
import java.util.List;

public class TaperedPen extends Brush{
	
	/**
	 * Samples taken from Pressure.prevPointer on each down and move. newTaper reads pressure and
	 * tilt from them and replaces a null entry with new Pointer(0); drawCursor uses the last one.
	 */
	List<Pointer> pointers = new LinkedList<>();
	/**
	 * Outline that newTaper builds: the top edge in stroke order, then the bottom edge in reverse,
	 * so walking the list traces one closed loop.
	 */
	List<Point> taperPoints = new LinkedList<>();
	PathTracer temp = new PathTracer();
	
	public static final float DEFAULT_SIZE = 10;
	public static final int DEFAULT_OPACITY = 255;
	public static final float DEFAULT_TAPER_LENGTH = 20;
	public static final float DEFAULT_INITIAL_TAPER = 0.2f;
	
	public static final String PREF_KEY = "MARKER";
	public static final String PREF_MARKER_TAPER_LENGTH = "PREF_MARKER_TAPER_LENGTH";
	public static final String PREF_MARKER_INITIAL_TAPER = "PREF_MARKER_INITIAL_TAPER";
	
	/**
	 * Stored as a whole number by init, with 0 raised to 1; newTaper passes ten times this value
	 * to the interpolator as the taper span.
	 */
	float taperMag;
	float prevTaperMag;
	float initialSize;
	float initialRatio;
	int curMag;
	/**
	 * Both are ints, so each += stores back into the int and drops any fraction of the sum.
	 */
	int totalMag;
	Interpolator interp = new LinearInterpolator();
	/**
	 * Lower bound for the tilt-angle factor in newTaper; pressure is ignored only when this is
	 * below 1.
	 */
	float calligraphy = 1.0f;
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	
	public TaperedPen(){}
	
	public TaperedPen(PaintTracer paint, boolean pointy, float taperMag, float initialRatio){
		super();
		type = 103;
		init(paint, pointy, taperMag, initialRatio);
	}
	
	private void init(PaintTracer paint, boolean pointy, float taperMag, float initialRatio){
		this.smooth = true;
		// Half the stroke width times the multiplier, e.g. width 20 with multiplier 0.5 gives 5; a
		// zero result becomes 1 so the outline never collapses.
		this.size = (paint.getStrokeWidth() / 2) * DEFAULT_SIZE_MULTIPLIER;
		if(this.size == 0) this.size = 1;
		this.taperMag = (int) taperMag;
		if(this.taperMag == 0) this.taperMag = 1;
		origPaint = paint;
		this.paint.set(paint);
		this.initialRatio = initialRatio;
		// E.g. size 5 with ratio 0.2 gives a starting half-width of 1.
		this.initialSize = size * initialRatio;
		
		// origPaint refers to this same object, so the FILL style reaches the drawing paint when
		// onDown copies origPaint.
		paint.setStyle(Paint.Style.FILL);
		
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
	}
	
	public void onDown(float x, float y){
		// Clears the previous stroke's pointers, taper outline and totalMag before the new stroke
		// starts.
		destroy();
		prevX = x;
		prevY = y;
		paint.set(origPaint);
		pointers.add(Pressure.prevPointer);
		path.moveTo(prevX, prevY);
		temp.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		attributes.paint.set(paint);
        paint.applyShadowLayer();
	}
	
	public void onMove(float x, float y){
		Line line = new Line(prevX, prevY, x, y);
		// Length accumulates before the rebuild so newTaper can compare each distance with the
		// half-way mark of the whole stroke.
		totalMag += line.getLength();
		points.add(new Point(x, y));
		pointers.add(Pressure.prevPointer);
        // The new point and pointer are appended first so the rebuilt outline includes them; prevX
        // and prevY change only afterwards because the segment above needs the old values.
        constructPath();
        prevX = x;
        prevY = y;
	}
	
	public StrokeResult onUp(Canvas canvas){
		// A pressure maximum still at -1, or Pressure.mode 1, is forced to 1.
		if(maxPressure == -1) maxPressure = 1;
		if(Pressure.mode == 1)
			maxPressure = 1;
		paint.getStrokeWidth();
		// Final draw uses the stored coordinates at full alpha, without the camera transform.
		draw(canvas, true);
        Stroke stroke = null;
        if(!path.isEmpty()){
        	paint.clearShadowLayer();
        	stroke = getStroke();
        }
        StrokeResult result;
        if(stroke == null){
        	destroy();
        	result = new StrokeResult();
        }else{
        	// The result gets its own copy of path, built before destroy runs, so it does not
        	// share the brush's path object.
        	PathTracer temp = new PathTracer();
        	temp.set(path);
        	result = new StrokeResult(temp, 0);
        	destroy();
        }
        return result;
	}

	public void draw(Canvas canvas){
		draw(canvas, false);
	}
	
	public void draw(Canvas canvas, boolean end){
		PathTracer p = path;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.set(this.paint);
		// Final or forced draws use path as stored; the live preview draws a copy moved by the
		// camera matrix, leaving stored coordinates unchanged.
		if(end || force) {
			
		}else {
			PathTracer temp = new PathTracer();
			temp.set(path);
			temp.transform(Camera.getMatrix());
			p = temp;
		}
		paint.setColor(PaintManager.color);
		paint.setAlpha(end?255:PaintManager.alpha);
		canvas.drawPath(p, paint);
	}
	
	public Brush copy(){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(this.paint);
		// The brush's smooth flag is passed as the pointy argument.
		return new TaperedPen(p, this.smooth, this.taperMag, this.initialRatio);
	}
	
	public void drawCursor(Canvas canvas, int x, int y){
		if(!pointers.isEmpty()) {
			float pressure = pointers.get(pointers.size()-1).pressure;
			// E.g. size 5 with pressure 0.6 gives a radius of 3.
			float radius = size * pressure;
			canvas.drawCircle(x, y, radius, cursor);
		}
	}
	
	public void destroy(){
		super.destroy();
		pointers.clear();
		taperPoints.clear();
		totalMag = 0;
	}
	
	public synchronized void constructPath(){
		synchronized(points){
			synchronized(taperPoints){
				// The outline and the points are copied under both locks so the rest of the build
				// reads lists that cannot change mid-way.
				List<Point> taperPts;
				newTaper();
				taperPts = new LinkedList<Point>();
				for(Point p : taperPoints) taperPts.add(p);
				List<Point> pts = new LinkedList<Point>();
				for(Point p : points) pts.add(p);
				
	            // With no outline yet, path stays as it was; with too few outline points,
	            // newSmooth leaves temp rewound and path becomes empty.
	            if(!taperPts.isEmpty()){
		            temp.rewind();
		            if(!smooth){
		            	Point point = taperPts.get(0);
		            	temp.moveTo(point.x, point.y);
		    			for(int a = 1; a < taperPts.size(); a++){
		    				point = taperPts.get(a);
		    				temp.lineTo(point.x, point.y);
		    			}
		    			temp.close();
		            }else{
		            	newSmooth(taperPts, temp);
		            }
					
		    		if(pts.size() > 1) {
		    			Point firstPoint = pts.get(1);
		    			Point lastPoint = pts.get(0);
		    			Line line = new Line(firstPoint, lastPoint);
		    			int count = pts.size();
		    			firstPoint = pts.get(count - 2);
		    			lastPoint = pts.get(count - 1);
		    			line.init(firstPoint, lastPoint);
		    		}
		            path.set(temp);
	            }
			}
		}
	}
	
	private void newTaper(){
		int count = points.size();
		// Fewer than 4 points keep taperPoints as they are; destroy empties them for each new
		// stroke, so a short stroke builds no outline.
		if(count < 4) return;
		// With pressure on, the start width drops to 0 and the taper span shrinks to a quarter, so
		// pressure sets most of the width.
		float initialSize = this.initialSize;
		float taperMag = this.taperMag;
		if(Pressure.on){
			initialSize = 0;
			taperMag /= 4f;
		}
		taperPoints.clear();
		curMag = 0;
		List<Point> topPoints = new LinkedList<Point>();
		List<Point> botPoints = new LinkedList<Point>();
		Point curPoint, nextPoint;
		Point firstPoint = points.get(0);
		Point lastPoint = points.get(1);
		Line line = new Line(firstPoint, lastPoint);
		float angle = line.getAngle();
		Pointer startPointer = pointers.get(0);
		if(startPointer == null) startPointer = new Pointer(0);
		
		float ratio = initialSize;
        float pAng = angle;
        // Folds the angle into 0 to pi, e.g. 3pi/2 becomes pi/2, giving a factor of 0.5 times
        // tilt, which is then raised to at least calligraphy.
        if (pAng > Math.PI) {
            pAng = (float) ((Math.PI * 2) - pAng);
        }
        float ratio2 = (float) Math.abs(pAng / Math.PI) * startPointer.tilt;
		if(ratio2 < calligraphy) ratio2 = calligraphy;
        float pressure = startPointer.pressure;
        if(calligraphy < 1) pressure = 1;
		ratio = ratio * ratio2 * pressure;
		
		
		// Start corners sit one ratio away from the first point at plus and minus 90 degrees to
		// the first segment.
		float adjacent = (float) (ratio * 1f * Math.cos(angle + (Math.PI / 2.0f)));
		float opposite = (float) (ratio * 1f * Math.sin(angle + (Math.PI / 2.0f)));
		float topX1 = firstPoint.x + adjacent;
		float topY1 = firstPoint.y + opposite;
		
		adjacent = (float) (ratio * 1f * Math.cos(angle - (Math.PI / 2.0f)));
		opposite = (float) (ratio * 1f * Math.sin(angle - (Math.PI / 2.0f)));
		float botX1 = firstPoint.x + adjacent;
		float botY1 = firstPoint.y + opposite;
		
		// Second pair of start corners is pushed forward by half the first segment's length along
		// its direction.
		float ratio3 = line.getLength() / 2f;
		adjacent = (float) (ratio3 * Math.cos(angle));
		opposite = (float) (ratio3 * Math.sin(angle));
		
		float topX2 = topX1 + adjacent;
		float topY2 = topY1 + opposite;
		
		float botX2 = botX1 + adjacent;
		float botY2 = botY1 + opposite;
		
		topPoints.add(new Point(topX1, topY1));
		botPoints.add(new Point(botX1, botY1));
		
		topPoints.add(new Point(topX2, topY2));
		botPoints.add(new Point(botX2, botY2));
		// Rounds count down to 4 plus a multiple of 3, e.g. 9 points give 7, so points beyond that
		// wait for later moves.
		int condition = (count - 4) / 3;
		condition *= 3;
		condition += 4;
		int a;
		// The breaks stop at a = condition - 3; each pass adds one top and one bottom corner at
		// nextPoint.
		for(a = 0; a < condition; a++){
			Pointer pointer = pointers.get(a);
			if(pointer == null) pointer = new Pointer(0);
			curPoint = points.get(a);
			if(a + 1 < condition) 
				nextPoint = points.get(a + 1);
			else
				break;
			if(a + 2 < condition)
				lastPoint = points.get(a + 2);
			else
				break;
			line.init(curPoint, nextPoint);
			curMag += line.getLength();
			
			// Before the half-way distance the width ramps up with distance covered; after it,
			// with distance left, so both ends narrow.
			if(curMag < totalMag / 2){
				ratio = initialSize + (interp.interpolate(1*size - initialSize, curMag, taperMag * 10));
				
			}else{
				ratio = initialSize + (interp.interpolate(1*size - initialSize, totalMag - curMag, taperMag * 10));
			
			}
			// Uses the angle left by the previous pass, or the first segment's angle on the first
			// pass.
			float pAng2 = angle;
	        if (pAng2 > Math.PI) {
	            pAng2 = (float) ((Math.PI * 2) - pAng2);
	        }
	        float ratio2b = (float) Math.abs(pAng2 / Math.PI) * pointer.tilt;
			if(ratio2b < calligraphy) ratio2b = calligraphy;
			float pressure2 = pointer.pressure;
	        if(calligraphy < 1) pressure2 = 1;
			ratio = ratio * ratio2b * pressure2;
			//^^^^^^^^ ratio is the line width
			//now get the rotation angle
			line.init(curPoint, lastPoint);
			angle = line.getAngle();
			//get the two points on the new rotated line, 1 "ratio" length from the end point of the line
			
			adjacent = (float) (ratio * Math.cos(angle + (Math.PI / 2.0f)));
			opposite = (float) (ratio * Math.sin(angle + (Math.PI / 2.0f)));
			topX1 = nextPoint.x + adjacent;
			topY1 = nextPoint.y + opposite;
			
			
			adjacent = (float) (ratio * Math.cos(angle - (Math.PI / 2.0f)));
			opposite = (float) (ratio * Math.sin(angle - (Math.PI / 2.0f)));
			botX1 = nextPoint.x + adjacent;
			botY1 = nextPoint.y + opposite;
			
			topPoints.add(new Point(topX1, topY1));
			// Bottom corners go to the front so that bottom edge ends up reversed.
			botPoints.add(0, new Point(botX1, botY1));
			
		}
		// End cap uses the last segment kept by condition, e.g. points 5 and 6 when condition is
		// 7.
		a = condition - 2;
		lastPoint = points.get(a);
		curPoint = points.get(a + 1);
		line.init(lastPoint, curPoint);
		angle = line.getAngle();
		Pointer startPointer2 = pointers.get(a);
		if(startPointer2 == null) startPointer2 = new Pointer(0);
		float ratio2c = 0;
		pressure = startPointer2.pressure;
        if(calligraphy < 1) pressure = 1;
		// End cap half-width is the raw pressure, e.g. 1 unit at pressure 1, so the tip stays
		// thin.
		ratio2c = pressure;
		
		adjacent = (float) (ratio2c * Math.cos(angle + (Math.PI / 2.0f)));
		opposite = (float) (ratio2c * Math.sin(angle + (Math.PI / 2.0f)));
		topX1 = curPoint.x + adjacent;
		topY1 = curPoint.y + opposite;
		
		adjacent = (float) (ratio2c * Math.cos(angle - (Math.PI / 2.0f)));
		opposite = (float) (ratio2c * Math.sin(angle - (Math.PI / 2.0f)));
		botX1 = curPoint.x + adjacent;
		botY1 = curPoint.y + opposite;
		
		ratio3 = line.getLength() / 2f;
		adjacent = (float) (ratio3 * Math.cos(angle));
		opposite = (float) (ratio3 * Math.sin(angle));
		
		topX2 = topX1 + adjacent;
		topY2 = topY1 + opposite;
		
		botX2 = botX1 + adjacent;
		botY2 = botY1 + opposite;
		
		topPoints.add(new Point(topX1, topY1));
		botPoints.add(0, new Point(botX1, botY1));
		
		topPoints.add(new Point(topX2, topY2));
		botPoints.add(0, new Point(botX2, botY2));
		
		for(Point p : topPoints)
			taperPoints.add(p);
		for(Point p : botPoints)
			taperPoints.add(p);
	}
	
	private void newSmooth(List<Point> points, PathTracer path){
		PathTracer temp = new PathTracer();
		int count = points.size();
		// Fewer than 8 outline points adds nothing and leaves the caller's path untouched.
		if(count < 8) return;
		// The outline holds the top edge first and the bottom edge second, so count / 2 marks
		// roughly where one edge gives way to the other.
		int loopCount = count / 2;
		Point curPoint, nextPoint = null, lastPoint, firstPoint;
		float p1X, p1Y, p2X, p2Y, p3X, p3Y;
		
		firstPoint = points.get(1);
		temp.moveTo(firstPoint.x, firstPoint.y);
		int a;
		// Top edge goes in cubics of three points; a full step ends at the midpoint between a+1
		// and a+3 so adjoining curves meet smoothly.
		for( a = 2; a < loopCount; a += 3){
			if(a + 3 < loopCount){
				curPoint = points.get(a);
				lastPoint = points.get(a + 1);
				nextPoint = points.get(a + 3);
				Line line = new Line(lastPoint, nextPoint);
				
				p1X = curPoint.x;
				p1Y = curPoint.y;
				p2X = lastPoint.x;
				p2Y = lastPoint.y;
				p3X = line.getCenter().x;
				p3Y = line.getCenter().y;
				
				temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
			}else if(a + 2 < loopCount){
				
				curPoint = points.get(a);
				lastPoint = points.get(a + 1);
				nextPoint = points.get(a + 2);
				
				p1X = curPoint.x;
				p1Y = curPoint.y;
				p2X = lastPoint.x;
				p2Y = lastPoint.y;
				p3X = nextPoint.x;
				p3Y = nextPoint.y;
				
				temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
			}
		}
		/* sort out the loop */
		curPoint = points.get(loopCount - 1);
		// Bridges from the top edge to the bottom edge across the split point.
		lastPoint = points.get(loopCount);
		nextPoint = points.get(loopCount + 1);
		p1X = curPoint.x;
		p1Y = curPoint.y;
		p2X = lastPoint.x;
		p2Y = lastPoint.y;
		p3X = nextPoint.x;
		p3Y = nextPoint.y;
		temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
		for(a = loopCount + 1; a < count - 1; a += 3){
			if(a + 3 < count){
				curPoint = points.get(a);
				lastPoint = points.get(a + 1);
				nextPoint = points.get(a + 3);
				Line line = new Line(lastPoint, nextPoint);
				
				p1X = curPoint.x;
				p1Y = curPoint.y;
				p2X = lastPoint.x;
				p2Y = lastPoint.y;
				p3X = line.getCenter().x;
				p3Y = line.getCenter().y;
				
				temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
			}else if(a + 2 < count - 1){
				curPoint = points.get(a);
				lastPoint = points.get(a + 1);
				nextPoint = points.get(a + 2);
				
				p1X = curPoint.x;
				p1Y = curPoint.y;
				p2X = lastPoint.x;
				p2Y = lastPoint.y;
				p3X = nextPoint.x;
				p3Y = nextPoint.y;
				
				temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
			}
		}
		// Wraps from the last outline point through the first back to the start at index 1,
		// closing the loop.
		curPoint = points.get(count - 1);
		lastPoint = points.get(0);
		nextPoint = points.get(1);
		p1X = curPoint.x;
		p1Y = curPoint.y;
		p2X = lastPoint.x;
		p2Y = lastPoint.y;
		p3X = nextPoint.x;
		p3Y = nextPoint.y;
		temp.cubicTo(p1X, p1Y, p2X, p2Y, p3X, p3Y);
		temp.close();	
		path.set(temp);
	}
	
	public void save(SharedPreferences prefs){
		SharedPreferences.Editor edit = prefs.edit();
		// Keys combine a prefix, PREF_KEY and the preset, so each preset keeps its own values.
		edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, PaintManager.width);
		edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, PaintManager.alpha);
		edit.putFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, taperMag);
		edit.putFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, initialRatio);
		edit.commit();
	}

	public void load(SharedPreferences prefs){
		PaintManager.width = prefs.getFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_SIZE);
		PaintManager.alpha = prefs.getInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, DEFAULT_OPACITY);
		taperMag = prefs.getFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, DEFAULT_TAPER_LENGTH);
		initialRatio = prefs.getFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, DEFAULT_INITIAL_TAPER);
		// Set before init, making size a quarter of the stroke width, e.g. 10 gives 2.5.
		DEFAULT_SIZE_MULTIPLIER = 0.5f;
		PaintManager.create();
		origPaint.set(PaintManager.paint);
		paint.set(PaintManager.paint);
		// Reruns init so size, the whole-number taperMag and initialSize follow the loaded values.
		init(paint, true, taperMag, initialRatio);
	}
	
	public void resetToDefaultSettings(SharedPreferences prefs){
		super.resetToDefaultSettings(prefs);
		SharedPreferences.Editor edit = prefs.edit();
		// Writes the defaults back under the same preset keys that save and load use.
		edit.putFloat("PREF_BRUSH_SIZE_" + PREF_KEY + "_PRESET_" + preset, TaperedPen.DEFAULT_SIZE);
		edit.putInt("PREF_BRUSH_OPACITY_" + PREF_KEY + "_PRESET_" + preset, TaperedPen.DEFAULT_OPACITY);
		edit.putFloat(PREF_MARKER_TAPER_LENGTH + "_PRESET_" + preset, TaperedPen.DEFAULT_TAPER_LENGTH);
		edit.putFloat(PREF_MARKER_INITIAL_TAPER + "_PRESET_" + preset, TaperedPen.DEFAULT_INITIAL_TAPER);
		edit.commit();
	}
}
