/*
 * Shows a draggable protractor image over the canvas and lets drawing strokes snap to its arc or
 * base line. All state is static: init must run first to size the image and set the arc radius.
 * The touch handlers then move, rotate and zoom the tool around its pivot (tx, ty), while draw
 * renders it and carries on a fling after release. onDown decides whether a touch grabs the tool,
 * starts snapping the caller's point p, or does neither. onMove then either keeps adjusting p
 * through snap or drags the tool.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.GuideLines;
import com.drabelio.sketch.MainView;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

public class Protractor {
 
	private static boolean flinging;
	private static boolean down = false;
	private static boolean update;
	/**
	 * Screen position of the pivot, which is the image's local origin; the image's bottom edge
	 * lies yOffset below it.
	 */
	private static int tx,ty;
	private static Drawable image;
	private static float zoom = 1f;
	/**
	 * Fling velocity in pixels per millisecond and its direction in radians, sampled in onMove and
	 * decayed in draw.
	 */
	private static float speed;
	private static float direction;
	private static float deg;
	private static float downDeg;
	private static float downZoom;
	private static float downMag;
	private static float downAngle;
	public static boolean show = false;
	public static boolean active = false;
	private static int prevX,prevY, downTX,downTY, downX,downY;

	private static boolean snapping;
	private static int snapType;
	private static long prevTime;

	private static int yOffset;
	private static int w,h,r;
	
	public static final int LINE = 0;
	public static final int RADIAL = 1;
	
	public static void init(){
		image = Main.res.getDrawable(R.drawable.protractor);
		// Width is a quarter of the longer screen side and height follows from the drawable's
		// intrinsic size. The bounds put the local origin yOffset above the bottom edge, and that
		// origin is the pivot used by every transform here.
		w = Math.max(Camera.screen_w, Camera.screen_h)/4;
		h = UsefulMethods.getAdjustedValue(image.getIntrinsicWidth(),
				w, image.getIntrinsicHeight());
		yOffset = (int)(h * 0.11f);
		image.setBounds(-w/2,-h+yOffset,w/2,yOffset);
		reset();
		// Arc radius in unscaled image units; it is set after reset, which does not read it.
		r = (int)(h*0.9f);
	}
	private static void reset(){
		tx = (int)(-w * 0.25f);
		ty = (int)(h * 0.5f);
		zoom = 1f;
		deg = 20;
	}
	
	public static boolean onDown(int x, int y, Point p){
		// Snap state is cleared on every down, so each new touch must earn snapping again.
		snapping = false;
		if(active || show){
			flinging = false;
			down = contains(x,y);
			if(!down){
				if(active){
					snapping = snap(p, true);
				}
			}else{
				if(!active && show){
					//Activate, but don't move
					active = true;
				}
			}
			// Drag anchors are recorded only when not snapping, since a snapping touch is a
			// drawing stroke and must leave the tool where it is.
			if(!snapping){
				update = true;
				downTX = tx;
				downTY = ty;
				downX = x;
				downY = y;
				prevX = x;
				prevY = y;
				prevTime = System.currentTimeMillis();
			}
			// True only when the touch landed on the tool, so the caller should not draw with it.
			return down;
		}
		return false;
	}
	
	/**
	 * Adjusts p in place and reports whether it snapped. The pivot, the base-line point and a
	 * point 10000 units further along the base line are mapped through the same translate, rotate
	 * and scale as draw, then through Camera.applyMatrixToTouch. A new touch (starting) snaps
	 * radially if it is within 40 of the arc, or else to the base line if it is within
	 * GuideLines.SNAP_DISTANCE. A continuing touch keeps the snapType chosen at the start.
	 */
	private static boolean snap(Point p, boolean starting){
		float rad = (float)Math.toRadians(deg);
		Point close = new Point(0,0);
		Point close2 = new Point(0,yOffset);
		Point rotate = new Point((int)(close2.x+10000),(int)close2.y);
		Matrix m = new Matrix();
		m.setTranslate(tx, ty);
		m.postRotate(deg, tx, ty);
		m.postScale(zoom, zoom, tx, ty);
		close.transform(m);
		close2.transform(m);
		rotate.transform(m);
		Camera.applyMatrixToTouch(close);
		Camera.applyMatrixToTouch(close2);
		Camera.applyMatrixToTouch(rotate);
		Line line = new Line(close.x,close.y, p.x, p.y);
		// Example: with r 180, zoom 1 and Camera.zoom 2, nr is 90; p at 110 from the pivot gives
		// dr 20, under 40, so p moves to 90 from the pivot along the same angle.
		float nr = r*zoom/Camera.zoom;
		float dr = line.getLength()-nr;
		Debugger.print("dr = "+dr);
		float angle = line.getAngle();
		if((!starting && snapType == RADIAL) || 
				(starting && Math.abs(dr)<40)){
			p.x = (float)(close.x+nr*Math.cos(angle));
			p.y = (float)(close.y+nr*Math.sin(angle));
			snapType = RADIAL;
			return true;
		}else if(snapType == LINE && close2.x == rotate.x 
				&& Math.abs(close2.x-p.x) < 40){
			int px = (int)close2.x;
			int d = (int)(px - p.x);
			p.x += d;
			snapType = LINE;
			return true;
		}else if(snapType == LINE && close2.y == rotate.y 
				&& Math.abs(close2.y-p.y) < 40){
			int py = (int)close2.y;
			int d = (int)(py - p.y);
			p.y += d;
			snapType = LINE;
			return true;
		}else{
			Point a = close2;
			Point b = rotate;
			line = new Line(a,b);
			
			// Perpendicular distance from p to the base line, truncated to int.
			int d = (int)closestPoint(line, p);
			if((starting && d < GuideLines.SNAP_DISTANCE) || (!starting && snapType == LINE)){
				// p is projected onto the base line by intersecting it with a 10-unit segment
				// through p at right angles. If intersectsAt returns null, p is left unchanged but
				// the snap is still reported.
				angle = (float)(line.getAngle() + Math.PI/2); 
				int nx = (int)(p.x+10*Math.cos(angle));
				int ny = (int)(p.y+10*Math.sin(angle));
				Point np = line.intersectsAt(new Line(p.x,p.y,nx,ny));
				if(np != null){
					int dx = (int)(np.x - p.x);
					int dy = (int)(np.y - p.y);
					p.x = np.x;
					p.y = np.y;
				}
				snapType = LINE;
				return true;
			}
		}
		return false;
	}
	// Distance from a point to the infinite line through l
	public static float closestPoint(Line l, Point p){
		  float x1 = l.x1;
		  float y1 = l.y1;
		  float x2 = l.x2;
		  float y2 = l.y2;
		  float x3 = p.x;
		  float y3 = p.y;

		  float vx = x3 - x1;
		  float vy = y3 - y1;

		  float ux = x2 - x1;
		  float uy = y2 - y1;

		  float dotProduct = vx*ux + vy*uy;

		  float magnitudeOfV = (float)(Math.pow(vx,2)+Math.pow(vy,2));
		  float magnitudeOfU = (float)(Math.pow(ux,2)+Math.pow(uy,2));

		  float distanceFromProjection = (float)Math.sqrt(magnitudeOfV-Math.pow(dotProduct, 2)/magnitudeOfU);
		  return distanceFromProjection;
	}
	
	/**
	 * Maps the touch into the image's local frame by undoing translation, zoom and rotation. It
	 * then accepts the touch only inside the drawable bounds and within 0.9 r of the pivot, which
	 * trims the corners outside the arc.
	 */
	private static boolean contains(int x, int y){
		Matrix matrix = new Matrix();
		matrix.setTranslate(-tx, -ty);
		matrix.postScale(1/zoom,1/zoom);
		matrix.postRotate(-deg);
		Point xy = new Point(x,y);
		xy.transform(matrix);
		if(image.getBounds().contains((int)xy.x,(int)xy.y)){
			Line line = new Line(0,0, xy.x, xy.y);
			if(line.getLength() < 0.9f*r){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns true when the move dragged the tool. A snapping touch returns false, so the caller
	 * still draws with the adjusted p.
	 */
	public static boolean onMove(int x, int y, Point p){
		if(snapping){
			snap(p, false);
			return false;
		}else if(down){
			if(update){
				tx = downTX +(x-downX);
				ty = downTY + (y-downY);
				// Speed is the distance from the previous event divided by the time since the last
				// sample, recomputed only once that time exceeds 20 ms.
				long t = System.currentTimeMillis();
				long dt = t-prevTime;
				Debugger.print("t = "+t);
				Debugger.print("dt = "+dt);
				if(dt > 20){
					Line line = new Line(prevX,prevY,x,y);
					float d = line.getLength();
					speed = d/dt;
					direction = line.getAngle();
					prevTime = t;
				}
				prevX = x;
				prevY = y;
			}
		}else{
			return false;
		}
		return true;
	}
	/**
	 * A released drag starts a fling unless a two-finger gesture cleared update; returns true only
	 * when the tool held the touch.
	 */
	public static boolean onUp(){
		if(!down){
			return false;
		}else{
			boolean b = down;
			down = false;
			if(update && b){
				flinging = true;
			}
			snapping = false;
			return b;
		}
	}
	/**
	 * Starts pinch and rotate only if the first finger is on the tool, storing the start center,
	 * span and angle that onMultiMove compares against. limit may reset a tool whose pivot has
	 * left the screen.
	 */
	public static boolean onMultiDown(int x1, int y1, int x2, int y2){
		if(down){
			snapping = false;
			flinging = false;
			Line line = new Line(x1,y1,x2,y2);
			downTX = tx;
			downTY = ty;
			downDeg = deg;
			downZoom = zoom;
			Point center = line.getCenter();
			downX = (int)center.x;
			downY = (int)center.y;
			downMag = line.getLength();
			downAngle = (float)Math.toDegrees(line.getAngle());
			limit();
			return true;
		}
		return false;
	}
	/**
	 * Deactivates and resets the tool once its pivot leaves the screen rectangle, e.g. after a
	 * fling carries tx below 0.
	 */
	private static void limit(){
		if(tx < 0|| tx > Camera.screen_w ||
				ty > Camera.screen_h || ty < 0){
			active = false;
			flinging = false;
			reset();
		}
	}
	public static boolean onMultiMove(int x1, int y1, int x2, int y2){
		if(down){
			Line line = new Line(x1,y1,x2,y2);
			Point center = line.getCenter();
			tx = (int)(downTX + (center.x - downX));
			ty = (int)(downTY + (center.y - downY));
			// Rotation and zoom are relative to the gesture start, and the angle is truncated to
			// whole degrees. With downZoom 1, downMag 200 and a current span of 300, zoom becomes
			// 1.5, kept between 0.25 and 4.
			deg = (int)(downDeg + ((float)Math.toDegrees(line.getAngle())-downAngle));
			zoom = downZoom*(line.getLength()/downMag);
			if(zoom < 0.25f){
				zoom = 0.25f;
			}
			if(zoom > 4f){
				zoom = 4f;
			}
			return true;
		}
		return false;
	}
	public static boolean onMultiUp(){
		if(down){
			// Clearing update stops the remaining finger from dragging the tool and suppresses the
			// fling on release, until the next onDown sets it again.
			update = false;
			return true;
		}
		return false;
	}
	
	public static void draw(Canvas canvas){
		if(active || show){
			// Each frame lowers speed by 0.1 before moving 50 × speed pixels, so 0.5 px/ms gives
			// steps of about 20, 15, 10 and 5 before stopping. redraw keeps frames coming while
			// the tool glides.
			if(flinging){
				speed -= 0.1f;
				if(speed < 0){
					speed = 0;
					flinging = false;
				}
				tx += speed*50*Math.cos(direction);
				ty += speed*50*Math.sin(direction);
				limit();
				MainView.redraw();
			}
			// The base-line midpoint, placed with the same transform as snap, anchors the
			// 10000-long measuring line drawn along deg.
			Point xy = new Point(0,yOffset);
			Matrix m = new Matrix();
			m.setTranslate(tx, ty);
			m.postRotate(deg, tx, ty);
			m.postScale(zoom, zoom, tx, ty);
			xy.transform(m);
			float sx = xy.x;
			float sy = xy.y;
			if(active){
				//Measuring line
				float angle = (float)Math.toRadians(deg);
				canvas.drawLine((float)(sx-Math.cos(angle)*5000),(float)(sy-Math.sin(angle)*5000),
						(float)(sx+Math.cos(angle)*5000),(float)(sy+Math.sin(angle)*5000),GuideLines.paint);
				//Circle around
				canvas.drawCircle(tx, ty, r*zoom, GuideLines.paint);
			}
			//Just draw the rotated tool
			canvas.save();
			// contains undoes these steps; uniform scale and rotation commute, so its different
			// order still matches what is drawn here.
			canvas.translate(tx, ty);
			canvas.rotate(deg);
			canvas.scale(zoom, zoom);
			image.draw(canvas);
			canvas.restore();
		}
	}
}
