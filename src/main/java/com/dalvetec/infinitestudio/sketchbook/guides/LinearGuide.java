/*
 * Implements a straight ruler guide: a center point and an angle define an infinite line, drawn
 * with two rotation handles 200/zoom units either side of the center and faint parallel lines.
 * onDown picks the handle the touch grabbed, onMove drags the center or sets the angle, and onUp
 * ends the gesture, where a tap on the center without dragging toggles closed. A touch that misses
 * every handle turns on snapping and records its offset from the line. snap then holds later
 * points on a parallel line through that first touch.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class LinearGuide extends Guide {

	/**
	 * Gesture modes kept in type; NONE also covers a center press that has not yet moved 20/zoom
	 * units.
	 */
	public static int NONE = 0;
	public static int MOVE = 1;
	public static int ROTATE = 2;
	
	private Point adjust;
	private float downX, downY;
	
	/**
	 * Static, so every LinearGuide shares one center and each constructor resets it.
	 */
	static Point close;//center point
	public boolean active = true;
	/**
	 * Set in onDown when no handle is hit and cleared in onUp; snap does nothing while false.
	 */
	private boolean snapping = false;
	
	private int type = NONE;
	private float angle = 0;
	private float prevAngle;
	private float startAngle;
	
	private float startDistanceX;//keep track of how far it is from the line so you can travel clearly along it
	private float startDistanceY;
	
	/**
	 * Finger and center positions captured when a center drag first passes the threshold; the
	 * center then moves by the finger's delta from here, so it does not jump.
	 */
	private float startX, startY;
	private float startCloseX, startCloseY;
	/**
	 * When true, the rotation handles are not hit-tested, the center cannot be dragged and the
	 * parallel lines are not drawn.
	 */
	private boolean closed;
	
	Drawable control, controlPressed;
	Drawable smallControl, smallControlPressed;
	
	public LinearGuide() {
		active = true;
		// Starts at the screen midpoint shifted by the negated camera translation; zoom is not
		// applied here.
		close = new Point(Camera.screen_w/2,Camera.screen_h/2);

		Matrix m = new Matrix();
		m.setTranslate(-Camera.tx , -Camera.ty);
		close.transform(m);
		
		angle = 0;
		closed = false;
		
		fill.setColor(Color.WHITE);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setColor(Color.LTGRAY);
		
		DashPathEffect dash = new DashPathEffect(new float[]{10,5,10,5},1);
		stroke.setPathEffect(dash);
		stroke.setStrokeWidth(2f);
		
		lightStroke.set(stroke);
		lightStroke.setPathEffect(dash);
		// Copies stroke, dash included, at alpha 40 of 255 for the parallel lines.
		lightStroke.setAlpha(40);
		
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
		if(active) {

			type = NONE;
			adjust = null;
			
			Point p = new Point( x, y );
			Camera.applyInitialMatrix(p);
			
			x = p.x;
			y = p.y;
			
			Point a = getA();
			Point b = getB();
			
			// Hit radius is 40/zoom, e.g. 20 units at zoom 2; the center is tested first, so it
			// wins where handles overlap.
			if(UsefulMethods.dist(x,y,close.x,close.y)<40f / Camera.zoom) {
				adjust = close;
				
				downX = x;
				downY = y;
				
			}else if(!closed && UsefulMethods.dist(x,y,a.x,a.y)<40f / Camera.zoom) {
				type = ROTATE;
				adjust = a;
				
				Line line = new Line(close, p);
				startAngle = angle;
				prevAngle = line.getAngle();
			}else if(!closed && UsefulMethods.dist(x,y,b.x,b.y)<40f / Camera.zoom) {
				type = ROTATE;
				adjust = b;
				
				Line line = new Line(close, p);
				startAngle = angle;
				prevAngle = line.getAngle();
			}

			// A touch that hits no handle is not claimed but enables snapping for the stroke it
			// starts.
			if(adjust==null) {
				snapping = true;
			}
			
			// Runs on every down, handle presses included, so snap uses the offset of the latest
			// touch.
			setStartDistance(new Point(x,y));
			
		}
		
		return active && adjust!=null;
	}
	
	@Override
	public boolean onMove(float x, float y) {
		
		if(active) {
			
			Point p = new Point( x, y );
			Camera.applyInitialMatrix(p);
			
			x = p.x;
			y = p.y;
			
			if(adjust!=null) {
				if(adjust==close) {
					
					// Switches to MOVE only once the finger is more than 20/zoom from the down
					// point; before that a release counts as a tap.
					if(type!=MOVE && UsefulMethods.dist(x,y,downX,downY)>20f / Camera.zoom) {
						startX = x;
						startY = y;
						
						startCloseX = close.x;
						startCloseY = close
								.y;
						
						type = MOVE;
					}
					
					if(type==MOVE && !closed) {
						close.x = startCloseX + (x-startX);
						close.y = startCloseY + (y-startY);
					}
					
				}else {
					// The angle becomes the direction from center to finger, so handle A lies
					// toward the touch whichever end was grabbed.
					Line line = new Line(close, p);
					float a = line.getAngle();
					
					angle = a;
					prevAngle = a;
				}
				return true;
			}
			
		}
		
		return false;
	}
	
	@Override
	public boolean onUp() {
		if(active) {
			
			snapping = false;
			if(adjust!=null) {
				// A center press that never became a MOVE is a tap and toggles closed.
				if(adjust==close && type!=MOVE) closed = !closed;
				adjust = null;
				return true;
			}
		}
		return false;
	}
	
	Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint lightStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	@Override
	public void draw(Canvas canvas) {
		if(active) {
			
			Point c = new Point(close.x, close.y);
			Point a = getA();
			Point b = getB();
			
			Camera.applyMatrixToPoint(c);
			Camera.applyMatrixToPoint(a);
			Camera.applyMatrixToPoint(b);
			
			canvas.drawLine(a.x, a.y, b.x, b.y, stroke);
			
			canvas.save();
			canvas.translate(a.x, a.y);
			// Both end knobs show pressed during a rotation, whichever one is held.
			if(adjust!=null && type==ROTATE) {
				smallControlPressed.draw(canvas);
			}else {
				smallControl.draw(canvas);
			}
			canvas.restore();
			
			canvas.save();
			canvas.translate(b.x, b.y);
			if(adjust!=null && type==ROTATE) {
				smallControlPressed.draw(canvas);
			}else {
				smallControl.draw(canvas);
			}
			canvas.restore();
			
			if(!closed) {
				// Perpendicular step of 20/zoom; line i sits i*i steps away on each side, so at
				// zoom 1 the offsets are 20, 80, 180 up to 1620, each line reaching 10000 units
				// either way from the center.
				float ox = (float)((20/ Camera.zoom)*Math.cos(angle+Math.PI/2));
				float oy = (float)((20 / Camera.zoom)*Math.sin(angle+Math.PI/2));
				for(int i = 1; i<10; i++) {
					Point aa = new Point(close.x - 10000*(float)Math.cos(angle), close.y - 10000*(float)Math.sin(angle));
					Point ab = new Point(close.x + 10000*(float)Math.cos(angle), close.y + 10000*(float)Math.sin(angle));
					Point ba = new Point(aa.x, aa.y);
					Point bb = new Point(ab.x, ab.y);
					float in = (float)Math.pow(i,2);
					aa.x += (ox*in);
					aa.y += (oy*in);
					ab.x += (ox*in);
					ab.y += (oy*in);
					ba.x -= (ox*in);
					ba.y -= (oy*in);
					bb.x -= (ox*in);
					bb.y -= (oy*in);
					Camera.applyMatrixToPoint(aa);
					Camera.applyMatrixToPoint(ab);
					Camera.applyMatrixToPoint(ba);
					Camera.applyMatrixToPoint(bb);
					canvas.drawLine(aa.x, aa.y, ab.x, ab.y, lightStroke);
					canvas.drawLine(ba.x, ba.y, bb.x, bb.y, lightStroke);
				}
			}
			
			canvas.save();
			canvas.translate(c.x, c.y);
			// Drawn last so the center knob sits on top, pressed while it is the grabbed handle.
			if(adjust==close) {
				controlPressed.draw(canvas);
			}else {
				control.draw(canvas);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean snap(Point p) {
		if(!active) return false;
		
		if(!snapping) return false;
		
		float rx = (float) (close.x - 10000*Math.cos(angle));
		float ry = (float) (close.y - 10000*Math.sin(angle));
		
		Point rotate = new Point(rx, ry);
		
		// Exact float equality: when the 10000-unit x offset rounds away, the guide counts as
		// vertical and p.x becomes close.x + startDistanceX.
		if(close.x == rotate.x) {
			float d = close.x - p.x;
			p.x = p.x + d + startDistanceX;
			
		}else if(close.y == rotate.y) {
			float d = close.y - p.y;
			p.y = p.y + d + startDistanceY;
		}else {
		
			Line ab = new Line(close, rotate);
			closestPoint(ab, p);
			
			// General case: drop a perpendicular from p to its foot np on the guide, then place p
			// at np plus the first touch's offset, sliding it along the parallel.
			float angle = (float) (ab.getAngle() + Math.PI/2);
			float nx = (float) (p.x + 10*Math.cos(angle));
			float ny = (float) (p.y + 10*Math.sin(angle));
			Line pp = new Line(p.x, p.y, nx, ny);
			Point np = ab.intersectsAt(pp);
			
			float dx = np.x - p.x + startDistanceX;
			float dy = np.y - p.y + startDistanceY;
			
			if(np!=null) {
				p.x += dx;
				p.y += dy;
			}
		}
		
		return true;
	}
	
	// distance from p to the line through l
	public static float closestPoint( Line l, Point p ){
	    // Uses |AP|^2 - (AP·AB)^2/|AB|^2; e.g. A (0,0), B (10,0), P (3,4) gives sqrt(25 - 900/100)
	    // = 4. Coincident line ends make som 0.
	    float x1 = l.x1;
	    float y1 = l.y1;
	    float x2 = l.x2;
	    float y2 = l.y2;

	    float x3 = p.x;
	    float y3 = p.y;

	    float px = x2-x1;
	    float py = y2-y1;
	    
	    float dot = px * (x3 - x1) + py * (y3 - y1);
	    
	    float quadE = (float) (Math.pow(x3-x1, 2)+Math.pow(y3-y1, 2));

	    float som = (float) (Math.pow(px, 2) + Math.pow(py, 2));
	    
	    return (float) (Math.sqrt(quadE - Math.pow(dot, 2)/som));
	}
	
	public void setStartDistance(Point p) {
		if(active) {
			// Builds the guide line with the same branches as snap, but stores the offset of p
			// instead of applying it.
			float rx = (float) (close.x - 10000*Math.cos(angle));
			float ry = (float) (close.y - 10000*Math.sin(angle));
			
			Point rotate = new Point(rx, ry);
			
			if(close.x == rotate.x) {
				float d = close.x - p.x;
				// Offset of the touch from the vertical guide line.
				startDistanceX = -d;
				
			}else if(close.y == rotate.y) {
				float d = close.y - p.y;
				startDistanceY = -d;
			}else {
			
				Line ab = new Line(close, rotate);
				closestPoint(ab, p);
				
				float angle = (float) (ab.getAngle() + Math.PI/2);
				float nx = (float) (p.x + 10*Math.cos(angle));
				float ny = (float) (p.y + 10*Math.sin(angle));
				Line pp = new Line(p.x, p.y, nx, ny);
				Point np = ab.intersectsAt(pp);
				
				// Offset is p minus its foot np on the guide; snap adds it back to the foot of
				// each later point.
				startDistanceX = -(np.x - p.x);
				startDistanceY = -(np.y - p.y);
				
			}
			
		}
	}
	
	private Point getA() {
		// E.g. close (50,50), angle 0, zoom 2 gives A (150,50), and getB mirrors it to (-50,50).
		return new Point(close.x + 200/ Camera.zoom * (float)Math.cos(angle), close.y + 200 / Camera.zoom * (float)Math.sin(angle));
	}
	
	private Point getB() {
		return new Point(close.x - 200/ Camera.zoom * (float)Math.cos(angle), close.y - 200 / Camera.zoom * (float)Math.sin(angle));
	}
	
}
