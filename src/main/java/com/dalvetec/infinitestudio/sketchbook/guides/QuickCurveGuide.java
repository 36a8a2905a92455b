/*
 * Implements an editable quadratic curve guide set by start, mid and end points, where mid lies on
 * the curve and is turned into a Bezier control point before drawing, snapping or finding the next
 * arrow. onDown chooses a mode from where the touch lands: near a point (end, then mid, then
 * start), near the curve, near the next arrow past the end, or elsewhere to create a new curve.
 * onMove applies that mode after a 20/zoom drag threshold and onUp ends it. Tapping a point
 * without dragging toggles locked; while locked, pressing a point only enables snapping.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.geometry.QuadraticBezier;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class QuickCurveGuide extends Guide {

	private static final int NONE = 0;
	private static final int CREATE = 1;
	private static final int START_POINT = 2;
	private static final int MID_POINT = 3;
	private static final int END_POINT = 4;
	private static final int NEXT = 5;
	
	/**
	 * Becomes true once the touch moves more than 20/zoom from (downX, downY); until then a
	 * release counts as a tap.
	 */
	private boolean out;
	private float downX, downY;

	Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public boolean visible = true;
	/**
	 * True while a touch edits the curve; snap returns false for that time.
	 */
	private boolean active = false;
	
	public boolean locked = false;
	
	/**
	 * All three points start at one spot, so the first curve has no length.
	 */
	Point startPoint = new Point(-1000,-1000);
	Point midPoint = new Point(-1000,-1000);
	Point endPoint = new Point(-1000,-1000);
	private boolean snapping = false;
	private int adjustCase = NONE;
	
	private Drawable next;
	/**
	 * Set as a side effect of getNextPoint and read by draw to rotate the next arrow.
	 */
	private Line nextLine;
	
	Drawable control, controlPressed;
	Drawable smallControl, smallControlPressed;
	
	public QuickCurveGuide() {

		next = Main.res.getDrawable(R.drawable.control_next);
		next.setBounds(-20, -20, 20, 20);
		
		fill.setColor(Color.WHITE);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setColor(Color.LTGRAY);
		
		DashPathEffect dash = new DashPathEffect(new float[]{10,5,10,5},1);
		stroke.setPathEffect(dash);
		stroke.setStrokeWidth(2f);
		
		control = Main.res.getDrawable(R.drawable.knob);
		control.setBounds(-20, -20, 20, 20);
		
		controlPressed = Main.res.getDrawable(R.drawable.knob_pressed);
		controlPressed.setBounds(-20, -20, 20, 20);
		
		smallControl = Main.res.getDrawable(R.drawable.knob_small);
		smallControl.setBounds(-20, -20, 20, 20);
		
		smallControlPressed = Main.res.getDrawable(R.drawable.knob_small_pressed);
		smallControlPressed.setBounds(-20, -20, 20, 20);

	}
	
	@Override
	public boolean onDown(float x, float y) {
		if(!visible) return false;
		
		out = false;
		active = false;
		snapping = false;
		adjustCase = NONE;
		
		float de = UsefulMethods.dist(x, y, endPoint.x, endPoint.y);
		float dm = UsefulMethods.dist(x, y, midPoint.x, midPoint.y);
		float dr = UsefulMethods.dist(x, y, startPoint.x, startPoint.y);
		
		// Hit radius 20/zoom, end tested before mid and start; a locked point only enables
		// snapping, an unlocked one is edited.
		if(de<20f / Camera.zoom) {
			adjustCase = END_POINT;
			if(locked) {
				snapping = true;
			}else {
				active = true;
			}
		}else if(dm<20f / Camera.zoom) {
			adjustCase = MID_POINT;
			if(locked) {
				snapping = true;
			}else {
				active = true;
			}
		}else if(dr<20f / Camera.zoom) {
			adjustCase = START_POINT;
			if(locked) {
				snapping = true;
			}else {
				active = true;
			}
		}else if(snap(new Point(x, y))) {
			//Snapping to path
			snapping = true;
		}else {
			
			//See if neighboring points are being clicked
				
			Point nextPoint = getNextPoint();
			// The next arrow sits 50/zoom past the end along the end tangent; pressing it starts a
			// segment at the old end with mid on the chord center, so it begins straight.
			float dn = UsefulMethods.dist(x,y,nextPoint.x, nextPoint.y);
			if(dn<20f / Camera.zoom) {
				adjustCase = NEXT;
				active = true;
				locked = false;
				
				startPoint.x = endPoint.x;
				startPoint.y = endPoint.y;
				
				endPoint.x = x;
				endPoint.y = y;
				
				Line line = new Line(startPoint.x, startPoint.y, x, y);
				Point center = line.getCenter();
				
				midPoint.x = center.x;
				midPoint.y = center.y;
			}else {
				// A touch elsewhere unlocks and starts a new curve; the points change only after
				// the drag threshold.
				adjustCase = CREATE;
				active = true;
				locked = false;
			}
		}
		
		downX = x;
		downY = y;
		
		return active;
	}
	
	@Override
	public boolean onMove(float x, float y) {
		if(!visible) return false;
		
		// A locked point press returns true while the finger stays within 20/zoom of the down
		// point and false once it leaves; a plain curve snap (NONE) returns false.
		if(!active && snapping) {
			
			//A locked point was pressed: only track whether the touch has left it
			switch(adjustCase){
				case START_POINT:
					if(!out) {
						float d = UsefulMethods.dist(downX, downY, x, y);
						if(d>20f / Camera.zoom) out = true;
					}
					if(!out) {
						return true;
					}
					break;
				case MID_POINT:
					if(!out) {
						float d = UsefulMethods.dist(downX, downY, x, y);
						if(d>20f / Camera.zoom) out = true;
					}
					if(!out) {
						return true;
					}
					break;
				case END_POINT:
					if(!out) {
						float d = UsefulMethods.dist(downX, downY, x, y);
						if(d>20f / Camera.zoom) out = true;
					}
					if(!out) {
						return true;
					}
					break;
				case NEXT:
					
					break;
			}
			
			return false;
		}
		
		Point p = new Point( x, y );
		
		switch(adjustCase){
			case CREATE:
				if(!out) {
					//If it hadn't been moved before check if we should make it move
					float d = UsefulMethods.dist(downX, downY, x, y);
					// Past the threshold all three points collapse to the current touch, not the
					// down point; then end follows the finger and mid stays on the chord center,
					// e.g. start (0,0) and finger (100,40) give mid (50,20).
					if(d>20f / Camera.zoom) {
						out = true;
						startPoint.x = x;
						startPoint.y = y;
						
						endPoint.x = startPoint.x;
						endPoint.y = startPoint.y;
						
						midPoint.x = startPoint.x;
						midPoint.y = startPoint.y;
					}
				}
				if(out) {
					
					endPoint.x = x;
					endPoint.y = y;
					
					Line line = new Line(startPoint, endPoint);
					Point center = line.getCenter();
					
					midPoint.x = center.x;
					midPoint.y = center.y;
					
				}
				break;
			case START_POINT:
				//Move existing point
				if(!out) {
					//If it hadn't been moved before check if we should make it move
					float d = UsefulMethods.dist(downX, downY, x, y);
					if(d>20f / Camera.zoom) out = true;
				}
				if(out) {
					// Reached only when the point was unlocked at down, since locked presses take
					// the branch above.
					if(!locked) {
						startPoint.x = x;
						startPoint.y = y;
					}
				}
				
				break;
			case MID_POINT:
				//Move existing point
				if(!out) {
					//If it hadn't been moved before check if we should make it move
					float d = UsefulMethods.dist(downX, downY, x, y);
					if(d>20f / Camera.zoom) out = true;
				}
				if(out) {
					if(!locked) {
						midPoint.x = x;
						midPoint.y = y;
					}
				}
				
				break;
			case END_POINT:
				//Move existing point
				if(!out) {
					//If it hadn't been moved before check if we should make it move
					float d = UsefulMethods.dist(downX, downY, x, y);
					if(d>20f / Camera.zoom) out = true;
				}
				if(out) {
					if(!locked) {
						endPoint.x = x;
						endPoint.y = y;
					}
				}
				
				break;
			case NEXT:
				
				// startPoint already holds the old end from onDown; only end follows the finger.
				endPoint.x = x;
				endPoint.y = y;
				
				Line line = new Line(startPoint, endPoint);
				Point center = line.getCenter();
				
				midPoint.x = center.x;
				midPoint.y = center.y;
				break;
				
		}
		
		
		
		return active;
	}

	@Override
	public boolean onUp() {
		if(!visible) return false;
		
		// A press on a point that never passed the threshold is a tap and toggles locked either
		// way.
		if(!out && (adjustCase==START_POINT || adjustCase==MID_POINT || adjustCase==END_POINT)) {
			locked = !locked;
		}
		
		snapping = false;
		if(active) {
			adjustCase = NONE;
			active = false;
			return true;
		}
		
		
		return false;
		
	}
	
	@Override
	public void draw(Canvas canvas){
		
		Point a = new Point(startPoint.x, startPoint.y);
		Point b = new Point(midPoint.x, midPoint.y);
		Point c = new Point(endPoint.x, endPoint.y);
		// getNextPoint also refreshes nextLine, which the arrow rotation below reads, so it must
		// run first.
		Point d = getNextPoint();

		a.transform(Camera.getMatrix());
		b.transform(Camera.getMatrix());
		c.transform(Camera.getMatrix());
		d.transform(Camera.getMatrix());
				
		// The control point is derived after the points are mapped to the screen.
		Point newMid = QuadraticBezier.getControlPointFromMaxPoint(a, b, c);
		
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.quadTo(newMid.x, newMid.y, c.x, c.y);
		
		canvas.drawPath(path, stroke);
		
		canvas.save();
		canvas.translate(a.x, a.y);
		// Locked points show the small knob; otherwise the selected point shows pressed.
		if(locked) {
			smallControl.draw(canvas);
		}else if(adjustCase==START_POINT) {
			controlPressed.draw(canvas);
		}else {
			control.draw(canvas);
		}
		canvas.restore();
		
		canvas.save();
		canvas.translate(b.x, b.y);
		if(locked) {
			smallControl.draw(canvas);
		}else if(adjustCase==MID_POINT) {
			controlPressed.draw(canvas);
		}else {
			control.draw(canvas);
		}
		canvas.restore();
		
		canvas.save();
		canvas.translate(c.x, c.y);
		if(locked) {
			smallControl.draw(canvas);
		}else if(adjustCase==END_POINT){
			controlPressed.draw(canvas);
		}else {
			control.draw(canvas);
		}
		canvas.restore();
		
		// The next arrow is hidden during a NEXT drag and otherwise turned to the end tangent.
		if(adjustCase!=NEXT) {
			canvas.save();
			canvas.translate(d.x, d.y);
			canvas.rotate((float)Math.toDegrees(nextLine.getAngle()));
			next.draw(canvas);
			canvas.restore();
		}
		
	}	

	@Override
	public boolean snap(Point p) {
		if(!visible) return false;
		
		if(active) return false;
		
		Point a = new Point(startPoint.x, startPoint.y);
		Point b = new Point(midPoint.x, midPoint.y);
		Point c = new Point(endPoint.x, endPoint.y);
		
		Point newMid = QuadraticBezier.getControlPointFromMaxPoint(a, b, c);
		
		QuadraticBezier curve = new QuadraticBezier(a.x, a.y, newMid.x, newMid.y, c.x, c.y);
		
		// The 20/zoom distance limit is skipped when snapping is already set, so any closest point
		// is accepted.
		Point closest = curve.getClosestPoint(p, .5f / Camera.zoom);
		if(closest!=null && (snapping || UsefulMethods.dist(p.x, p.y, closest.x, closest.y)<20f / Camera.zoom)) {
			p.x = closest.x;
			p.y = closest.y;
			return true;
		}
		
		return false;
	}
	
	private Point getNextPoint() {
		Point a = new Point(startPoint.x, startPoint.y);
		Point b = new Point(midPoint.x, midPoint.y);
		Point c = new Point(endPoint.x, endPoint.y);
		
		Point newMid = QuadraticBezier.getControlPointFromMaxPoint(a, b, c);
		
		QuadraticBezier curve = new QuadraticBezier(a.x, a.y, newMid.x, newMid.y, c.x, c.y);
		
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.quadTo(newMid.x, newMid.y, c.x, c.y);
		
		float[] pos = new float[2];
	    float[] tan = new float[2];

	    PathMeasure pm = new PathMeasure(path, false);
	    // Sampling at full length gives the end position and its unit tangent; e.g. end (100,0)
	    // heading along +x at zoom 1 gives (150,0).
	    pm.getPosTan(pm.getLength(), pos, tan);
	    
	    Point point = new Point(pos[0] + (50/ Camera.zoom) * tan[0],pos[1] + (50 / Camera.zoom) * tan[1]);
	    nextLine = new Line(pos[0], pos[1], point.x, point.y);
	    
		return point;
	}
	
}
