/*
 * A two-point perspective drawing guide with two vanishing points, a and b, kept in world
 * coordinates and converted to screen space on each draw through the camera matrix. A touch near
 * an unlocked point drags it; any other touch starts snapping, and once the finger has moved far
 * enough onMove picks one snap line: toward a, toward b, or perpendicular to the horizon through
 * the touch-down point. snap then moves stroke points onto that line until onUp ends the gesture.
 * getJSON and load store and restore the two points.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoPointPerspectiveGuide extends Guide{
	/**
	 * Vanishing points in world space; vertical holds no vanishing point and is reused as the
	 * origin of the vertical snap line so that snap can treat it like a and b.
	 */
	private Point a = new Point(0, 0);
	private Point b = new Point(0, 0);
	private Point vertical = new Point(0, 0);
    /**
     * Angles of the lines between the touch-down point and each vanishing point, set in onDown and
     * read by onMove to build lines that pass back through the touch.
     */
    private float angleA, angleB;
    Paint horizon = new Paint(Paint.ANTI_ALIAS_FLAG);
    Interpolator interp = new AccelInterpolator((float) 0.75);
	
	public TwoPointPerspectiveGuide(){
		super();
		// Places the points a quarter screen width beyond the left and right edges at mid height,
		// then maps them from screen to world through the reverse camera matrix.
		a = new Point(-0.25f * Camera.screen_w, Camera.screen_h / 2);
		b = new Point(1.25f * Camera.screen_w, Camera.screen_h / 2);
		a.transform(Camera.getReverseMatrix());
		b.transform(Camera.getReverseMatrix());
        horizon.set(stroke);
        horizon.setColor(0xffff0000);
	}
	
	public boolean onDown(float x, float y) {
		
		// Clears the state of the previous gesture so that an earlier snap line or dragged handle
		// does not carry over.
		snapCase = null;
		adjust = null;
		move = false;
		
		if(!lock){
			// The hit radius is 40 divided by the camera zoom; a is tested first, so when both
			// points are in range a is grabbed.
			if(UsefulMethods.dist(x, y, a.x, a.y) < 40 / Camera.getZoom())
				adjust = a;
			else if(UsefulMethods.dist(x, y, b.x, b.y) < 40 / Camera.getZoom())
				adjust = b;
		}
		
		if(adjust == null) snapping = true;
		
		downX = x; downY = y;
		snapX = x; snapY = y;
        Line line = new Line(new Point(x, y), a);
        angleA = line.getAngle();
        line = new Line(new Point(x, y), b);
        angleB = line.getAngle();
		setStartDistance(new Point(x, y));
		
		// Returns true only when a handle is grabbed.
		if(adjust == null) return false;
		else return true;
	}
	
	public void setStartDistance(Point other){}
	
	public boolean onMove(float x, float y) {
		boolean changed = false;
		if(adjust != null){
			// The handle follows the finger only after it has travelled past the threshold, so a
			// plain tap never nudges a vanishing point.
			if(move == false && UsefulMethods.dist(x, y, downX, downY) > 40 / Camera.getZoom())
				move = true;
			if(move){
				adjust.x = x;
				adjust.y = y;
			}
			changed = true;
		}else{
			// The snap line is chosen once per gesture; until the finger passes the threshold
			// snapCase stays null and snap pins points to the touch-down position.
			if(snapCase == null){
				if(UsefulMethods.dist(downX, downY, x, y) > 40 / Camera.getZoom()){
					
					//get distance from each perspective
				    Line pers = new Line(a.x, a.y, (float) (a.x - 10000 * Math.cos(angleA)), (float) (a.y - 10000 * Math.sin(angleA)));
				    Point lp = pers.getClosestPoint(new Point(x, y));
			    	
				    pers = new Line(b.x, b.y, (float) (b.x - 10000 * Math.cos(angleB)), (float) (b.y - 10000 * Math.sin(angleB)));
				    Point rp = pers.getClosestPoint(new Point(x, y));
				    
			    	Point ta = new Point(a.x, a.y);
			    	Point tb = new Point(b.x, b.y);

			    	// Direction perpendicular to the horizon, used for a long line through the
			    	// touch-down point.
			    	float angle = (float) (new Line(ta, tb).getAngle() + Math.PI / 2);
			    	Line verticalLine = new Line((float) (downX - 10000 * Math.cos(angle)), (float) (downY - 10000 * Math.sin(angle)), (float) (downX + 10000 * Math.cos(angle)), (float) (downY + 10000 * Math.sin(angle)));
			    	Point vp = verticalLine.getClosestPoint(new Point(x, y));
			    	
			        // The nearest candidate line wins; vertical must be strictly nearer than both
			        // others, and a tie between a and b goes to b.
			        Float dl = Float.valueOf(UsefulMethods.dist(x, y, lp.x, lp.y));
				    Float dr = Float.valueOf(UsefulMethods.dist(x, y, rp.x, rp.y));
				    Float dv = Float.valueOf(UsefulMethods.dist(x, y, vp.x, vp.y));
				    if((dv < dr) && (dv < dl)){
				    	snapCase = vertical;
			    		// Anchors the vertical case at the touch-down point, since that line runs
			    		// through it.
			    		vertical.x = downX;
			    		vertical.y = downY;
			    		snapAngle = angle;
				    }else if(dl < dr){
			    		snapCase = a;
			    		snapAngle = angleA;
				    }else{
				    	snapCase = b;
			    		snapAngle = angleB;
				    }
				}
			}
		}
		
		return changed;
	}
	
	/**
	 * Snapping stops on every release, but the result is true only when a handle was being
	 * dragged.
	 */
	public boolean onUp() {
		boolean changed = false;
		snapping = false;
		if(adjust != null){
			adjust = null;
			changed = true;
		}
		return changed;
	}
	
	public void draw(Canvas g) {
		
		Point ta = new Point(a.x, a.y);
		ta.transform(Camera.getMatrix());
		Point tb = new Point(b.x, b.y);
		tb.transform(Camera.getMatrix());
		
		if(showGrid){
			Line perspectiveLine = new Line(ta, tb);
			float rotation = perspectiveLine.getAngle();

			int distanceToLines = 1000;
			// The horizon runs through both points and extends 1000 pixels past each of them.
			g.drawLine((float) (ta.x - distanceToLines * Math.cos(rotation)), (float) (ta.y - distanceToLines * Math.sin(rotation)), (float) (tb.x + distanceToLines * Math.cos(rotation)), (float) (tb.y + distanceToLines * Math.sin(rotation)), horizon);

			// The fan spans pi/4 radians cut into nine steps of pi/36 each, and the interpolator's
			// factor f scales how far each ray turns.
			float degreesPerRay = (float) Math.PI / 4;
			float rayCount = 9;
			degreesPerRay /= rayCount;
			float rayLength = perspectiveLine.getLength();
			
			// The loops for the first side start at i = 0, which draws the ray along the horizon;
			// the loops for the other side start at 1 so that ray is not drawn twice.
			for(int i = 0; i <= rayCount; i++){
				float f = interp.interpolate(rayCount, i, rayCount);
				g.drawLine(ta.x, ta.y, (float) (ta.x + rayLength * Math.cos(rotation - f * degreesPerRay)), (float) (ta.y + rayLength * Math.sin(rotation - f * degreesPerRay)), guideStroke);
			}
		
			for(int i = 1; i <= rayCount; i++){
				float f = interp.interpolate(rayCount, i, rayCount);
				g.drawLine(ta.x, ta.y, (float) (ta.x + rayLength * Math.cos(rotation + f * degreesPerRay)), (float) (ta.y + rayLength * Math.sin(rotation + f * degreesPerRay)), guideStroke);
			}
			
			for(int i = 0; i <= rayCount; i++){
				float f = interp.interpolate(rayCount, i, rayCount);
				// Rays from b subtract the direction so they fan back toward a's side.
				g.drawLine(tb.x, tb.y, (float) (tb.x - rayLength * Math.cos(rotation - f * degreesPerRay)), (float) (tb.y - rayLength * Math.sin(rotation - f * degreesPerRay)), guideStroke);
			}
		
			for(int i = 1; i <= rayCount; i++){
				float f = interp.interpolate(rayCount, i, rayCount - 1);
				g.drawLine(tb.x, tb.y, (float) (tb.x - rayLength * Math.cos(rotation + f * degreesPerRay)), (float) (tb.y - rayLength * Math.sin(rotation + f * degreesPerRay)), guideStroke);
			}
		}
		
		if(snap && snapping){
			Point snap = new Point(this.snapX, this.snapY);
			snap.transform(Camera.getMatrix());
			drawHint(g, snap.x, snap.y);
		}
		
		if(!lock){
			// save and restore keep each translate local, so every control is drawn centred on its
			// own vanishing point.
			g.save();
			g.translate(ta.x, ta.y);
			if(adjust == a) controlPressed.draw(g);
			else control.draw(g);
			g.restore();

			g.save();
			g.translate(tb.x, tb.y);
			if(adjust == b) controlPressed.draw(g);
			else control.draw(g);
			g.restore();
		}
	}
	
	public boolean snap(Point snap) {
		boolean change = false;
		if(this.snap && snapping){
			if(snapCase == null){
				snap.x = downX;
				snap.y = downY;
				change = true;
			}else if(snapCase == vertical && (snapAngle == 1.5707964F || snapAngle == 4.712389F)){
				snap.x = vertical.x;
				updateSnapPoint(snap);
				change = true;
			}else{
				Point lineOrigin = snapCase;
				
				// Create a line from the snap origin along the snap angle
				Point lineCheckPoint = new Point((float) (lineOrigin.x + 10000 * Math.cos(snapAngle)), (float) (lineOrigin.y + 10000 * Math.sin(snapAngle)));
				Line controlLine = new Line(lineOrigin, lineCheckPoint);
				
				closestPoint(controlLine, snap);
				
				// Angle perpendicular to the control line
				float angleToFoundPoint = (float) (controlLine.getAngle() + Math.PI / 2);
				
				// Calculate the point to try
				float tryAtX = (float) (snap.x + 10000 * Math.cos(angleToFoundPoint));
				float tryAtY = (float) (snap.y + 10000 * Math.sin(angleToFoundPoint));

				// Create intersecting line
				Line tryLine = new Line(snap.x, snap.y, tryAtX, tryAtY);
				
				// Get point on the control line
				Point possiblePoint = controlLine.intersectsAt(tryLine);
				
				// Check if there was an intersection and move the point onto the line
				if(possiblePoint != null){
					float diffX = (possiblePoint.x - snap.x);
					float diffY = (possiblePoint.y - snap.y);
					snap.x += diffX;
					snap.y += diffY;
				}
				updateSnapPoint(snap);
				change = true;
			}
		}
		return change;
	}
	
	//Use projection
	public static float closestPoint(Line l, Point P) {
		float x1 = l.x1;
		float y1 = l.y1;
		float x2 = l.x2;
		float y2 = l.y2;
		float x3 = P.x;
		float y3 = P.y;
		float px = x2-x1;
		float py = y2-y1;
		float d = px * px + py * py;
		float u = ((x3 - x1) * px + (y3 - y1) * py) / (d);
		float x = x1 + u * px;
		float y = y1 + u * py;
		
		float dist = (float) Math.sqrt(Math.pow(x3-x, 2) + Math.pow(y3-y, 2));
		
		//Return the perpendicular distance of the point to the line
		return dist;
	}
	
	/**
	 * Applies the matrix to the stored world points in place.
	 */
	public void transform(Matrix m) {
		a.transform(m);
		b.transform(m);
	}

	/**
	 * Draws three screen-space lines through the hint point: one perpendicular to the horizon and
	 * one along the direction to each vanishing point.
	 */
	public void drawHint(Canvas g, float x, float y) {
		if(showCursor){
			Point ta = new Point(a.x, a.y);
	    	ta.transform(Camera.getMatrix());
	    	Point tb = new Point(b.x, b.y);
	    	tb.transform(Camera.getMatrix());
	    	
	    	Point dp = new Point(x, y);
	    	
	    	float angle = (float) (new Line(ta, tb).getAngle() + Math.PI / 2);
	    	float angleA = new Line(ta, dp).getAngle();
	    	float angleB = new Line(tb, dp).getAngle();
	    	Line vl = new Line((float) (dp.x - 10000 * Math.cos(angle)), (float) (dp.y - 10000 * Math.sin(angle)), (float) (dp.x + 10000 * Math.cos(angle)), (float) (dp.y + 10000 * Math.sin(angle)));
	    	g.drawLine(vl.x1, vl.y1, vl.x2, vl.y2, stroke);
	    	g.drawLine(dp.x - 1000 * (float) Math.cos(angleA), dp.y - 1000 * (float) Math.sin(angleA), dp.x + 1000 * (float) Math.cos(angleA), dp.y + 1000 * (float) Math.sin(angleA), stroke);
	    	g.drawLine(dp.x - 1000 * (float) Math.cos(angleB), dp.y - 1000 * (float) Math.sin(angleB), dp.x + 1000 * (float) Math.cos(angleB), dp.y + 1000 * (float) Math.sin(angleB), stroke);
		}
    }
	
	/**
	 * Stores a as x1/y1 and b as x2/y2, the same keys that load reads back.
	 */
	public JSONObject getJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("x1", a.x);
		json.put("y1", a.y);
		json.put("x2", b.x);
		json.put("y2", b.y);
		
		return json;
	}
	
	public void load(JSONObject j) throws JSONException
	{
		// getDouble throws JSONException when a key is missing, which can happen after a or b has
		// already been overwritten.
		a.x = (float) j.getDouble("x1");
		a.y = (float) j.getDouble("y1");
		b.x = (float) j.getDouble("x2");
		b.y = (float) j.getDouble("y2");
	}
}
