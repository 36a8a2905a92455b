/*
 * Keeps a single on-screen protractor guide in static state, so its center position, rotation,
 * zoom and touch-tracking values are shared by all methods. The caller drives it: onDown, onMove
 * and onUp drag and fling it, while onMultiDown, onMultiMove and onMultiUp move, rotate and zoom
 * it with two fingers, and each returns whether it took the event. While active, a touch that
 * starts off the protractor may snap the drawing point passed in to its arc or to the line of its
 * straight edge, keeping that kind of snap for the rest of the touch. draw renders the guide lines
 * and image through the same transform used for hit tests and snapping, and advances any fling.
 * init must run first because it loads the image and sizes it.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class Protractor {

	/**
	 * Values of snapType: the kind of snap a touch keeps once it has started.
	 */
	public static final int LINE = 0, RADIAL = 1;

	/**
	 * Rotation in degrees, applied about the center.
	 */
	private static float deg;
	/**
	 * tx, ty: screen position of the arc center. w, h: drawn size. yOffset: how far the straight
	 * edge lies below the center in the image's own units. r: the arc radius in those units.
	 */
	private static int tx, ty, w, h, yOffset, r;
	private static float zoom = 1;

	private static boolean down = false;
	/**
	 * Anchors recorded when a drag or pinch starts; moves are computed from them rather than from
	 * the previous event.
	 */
	private static int downTX, downTY, downX, downY;
	private static float downDeg, downMag, downZoom, downAngle;
	private static Drawable image;
	/**
	 * Cleared by onMultiUp so the finger left after a pinch neither drags nor flings the
	 * protractor; set again by the next onDown.
	 */
	private static boolean update;

	/**
	 * show draws the protractor. active also draws its guide lines and enables snapping, and it is
	 * set when a shown protractor is touched.
	 */
	public static boolean show = false;
	public static boolean active = false;

	/**
	 * w is a quarter of the longer screen side, and h is derived from w and the image's intrinsic
	 * size. The bounds place the local origin, the arc center, midway across and yOffset (11% of
	 * h) above the bottom, so the straight edge lies at local y = yOffset.
	 */
	public static void init() {
		image = PainterMain.res.getDrawable(R.drawable.protractor);
		w = Math.max(Camera.screen_w, Camera.screen_h) / 4;
		h = UsefulMethods.getAdjustedValue(image.getIntrinsicWidth(), w,
				image.getIntrinsicHeight());
		yOffset = (int) (h * .11f);
		image.setBounds(-w / 2, -h + yOffset, w / 2, yOffset);
		reset();
		// r is 90% of h. reset does not use it, so setting it after reset changes nothing.
		r = (int) (h * .9f);
	}

	/**
	 * Home position: center at (-w/4, h/2), zoom 1, rotated 20 degrees.
	 */
	private static void reset() {
		tx = (int) (-w * .25f);
		ty = (int) (h * .5f);
		zoom = 1;
		deg = 20;
	}

	/**
	 * Returns true only when the touch lands on the protractor. A miss while active may instead
	 * start a snap of p, and then the drag anchors are left alone.
	 */
	public static boolean onDown(int x, int y, Point p) {
		boolean result = false;
		snapping = false;
		if (active || show) {
			flinging = false;
			down = contains(x, y);
			if (!down) {
				if (active)
					snapping = snap(p, true);
			} else {
				// A first touch on a shown protractor also activates it.
				if (!active && show)
					active = true;
			}
			if (!snapping) {
				update = true;
				result = down;
				downTX = tx;
				downTY = ty;
				downX = x;
				downY = y;
				prevX = x;
				prevY = y;
				// Restarts velocity sampling so a fling measures only this drag.
				prevTime = System.currentTimeMillis();
				speed = 0;
			}
		}
		return result;
	}

	private static boolean snapping = false;
	private static int snapType = 0;

	/**
	 * Maps the arc center a, the edge midpoint b and a point c far along the edge through draw's
	 * transform and then Camera.applyMatrixToTouch, so they can be compared with p. p is changed
	 * in place, and true means it was snapped.
	 */
	private static boolean snap(Point p, boolean starting) {
		float radian = (float) Math.toRadians(deg);
		Point a = new Point(0, 0);// center
		Point b = new Point(0, yOffset);// middle of the straight edge
		Point c = new Point(b.x + 10000, b.y);
		Matrix m = new Matrix();
		m.setTranslate(tx, ty);
		m.postRotate(deg, tx, ty);
		m.postScale(zoom, zoom, tx, ty);
		a.transform(m);
		b.transform(m);
		c.transform(m);
		Camera.applyMatrixToTouch(a);
		Camera.applyMatrixToTouch(b);
		Camera.applyMatrixToTouch(c);

		Line ab = new Line(a.x, a.y, p.x, p.y);
		// Arc radius in that space: scaled by the protractor's zoom and divided by the camera's.
		float nr = r*zoom/Camera.zoom;
		float dr = ab.getLength() - nr;
		Debugger.print("dr = " + dr);
		float angle = ab.getAngle();
		// On start, a p within 40 units of the arc picks the radial snap, and later moves keep it
		// at any distance. Example on a later move: center (0,0), nr 100, p (30,40) moves along
		// its ray to (60,80).
		if (!starting && snapType == RADIAL || (starting && Math.abs(dr) < 40)) {
			// snap to radius
			p.x = (float) (a.x + nr * Math.cos(angle));
			p.y = (float) (a.y + nr * Math.sin(angle));
			snapType = RADIAL;
			return true;
		} else if (snapType == LINE && b.x == c.x
				&& Math.abs(b.x - p.x) < 40) {
			// vertical edge
			int d = (int) ((int) b.x - p.x);
			// Reached only while a line snap is under way and the edge is exactly vertical or
			// horizontal. The shift is whole-numbered: b.x 100 and p.x 87.6 give d = (int) 12.4 =
			// 12, so p.x becomes 99.6.
			p.x = p.x + d;
			snapType = LINE;
			return true;
		} else if (snapType == LINE && b.y == c.y
				&& Math.abs(b.y - p.y) < 40) {
			// horizontal edge
			int d = (int) ((int) b.y - p.y);
			p.y = p.y + d;
			snapType = LINE;
			return true;
		} else {
			Line bc = new Line(b, c);
			// On start, the distance to the edge line must be under GuideLines.SNAP_DISTANCE; a
			// line snap already under way continues at any distance.
			int d = (int) closestPoint(bc, p);
			if ((starting && d < GuideLines.SNAP_DISTANCE)
					|| (!starting && snapType == LINE)) {
				float slope = (float) (bc.getAngle() + Math.PI
						/ 2.0);
				// A 10-unit segment from p at right angles to the edge. p moves to the point
				// intersectsAt returns; on null p stays put, but the snap still counts.
				int x2 = (int) (p.x + 10 * Math.cos(slope));
				int y2 = (int) (p.y + 10 * Math.sin(slope));
				Point np = bc
						.intersectsAt(new Line(p.x, p.y, x2, y2));
				if (np != null) {
					int dx = (int) (np.x - p.x);
					int dy = (int) (np.y - p.y);
					p.x = np.x;
					p.y = np.y;
				}
				snapType = LINE;
				return true;
			} else {
				// no snapping requested or necessary
				return false;
			}
		}
	}

	// distance from p to the infinite line through l
	public static float closestPoint(Line l, Point p) {
		// Computes |AP|² - (AP·AB)²/|AB|² by Pythagoras. Example: line (0,0)-(10,0) and p (3,4)
		// give dot 30, m13 25, m12 100, 25 - 900/100 = 16, result 4. If both ends coincide, dot
		// and m12 are 0 and the result is NaN.
		float x1 = l.x1, y1 = l.y1;
		float x2 = l.x2, y2 = l.y2;
		float x3 = p.x, y3 = p.y;
		float dx21 = x2 - x1;
		float dy21 = y2 - y1;
		float dx31 = x3 - x1;
		float dy31 = y3 - y1;
		float dot = dx21 * dx31 + dy21 * dy31;
		float m13 = (float) (Math.pow(dx31, 2) + Math.pow(dy31, 2));
		float m12 = (float) (Math.pow(dx21, 2) + Math.pow(dy21, 2));
		return (float) Math.sqrt(m13 - Math.pow(dot, 2) / m12);
	}

	/**
	 * Undoes draw's transform; a uniform scale commutes with rotation, so scaling before rotating
	 * back gives the same point. It then accepts points inside the image bounds and within 0.9r,
	 * i.e. 81% of h, of the center.
	 */
	private static boolean contains(int x, int y) {
		Matrix m = new Matrix();
		m.setTranslate(-tx, -ty);
		m.postScale(1 / zoom, 1 / zoom);
		m.postRotate(-deg);
		Point p = new Point(x, y);
		p.transform(m);
		if (image.getBounds().contains((int) p.x, (int) p.y)) {
			Line line = new Line(0, 0, p.x, p.y);
			if (line.getLength() < .9f * r)
				return true;
		}
		return false;
	}

	private static long prevTime;
	private static int prevX, prevY;
	private static float speed, direction;

	/**
	 * While snapping, only p is adjusted and false is returned. Otherwise a held protractor
	 * follows the finger by its offset from the down point.
	 */
	public static boolean onMove(int x, int y, Point p) {
		boolean result = false;
		if (snapping)
			snap(p, false);
		else {
			if (down) {
				if (update) {
					tx = downTX + (x - downX);
					ty = downTY + (y - downY);

					long t = System.currentTimeMillis();
					long dt = t - prevTime;
					Debugger.print("t = " + t);
					Debugger.print("dt = " + dt);
					// Speed in pixels per millisecond and direction in radians are resampled only
					// after more than 20 ms, so events a few milliseconds apart never divide by a
					// tiny dt.
					if (dt > 20) {
						Line line = new Line(prevX, prevY, x, y);
						float d = line.getLength();
						speed = d / dt;
						direction = line.getAngle();
						prevTime = t;
						prevX = x;
						prevY = y;
					}
				}
				result = down;
			}
		}
		return result;
	}

	private static boolean flinging;

	public static boolean onUp() {
		boolean result = false;
		if (!down) {
			result = false;
		} else {
			boolean old = down;
			down = false;
			if (update && old) {
				// A last sample covers the time since the previous one, so a finger held still
				// before lifting gives no speed.
				long dt = System.currentTimeMillis() - prevTime;
				if (dt > 20) {
					// downX + (tx - downTX) is the last finger x, since onMove set tx = downTX +
					// (x - downX); the same holds for y.
					Line line = new Line(prevX, prevY, downX + (tx - downTX), downY
							+ (ty - downTY));
					speed = line.getLength() / dt;
					direction = line.getAngle();
				}
				// Starts a fling that draw slows down. It is skipped after a pinch, because
				// onMultiUp cleared update.
				flinging = true;
			}
			result = old;
			snapping = false;
		}
		return result;
	}

	/**
	 * Acts only while the protractor is held. It records the finger line's midpoint, length and
	 * angle in degrees as pinch anchors and cancels snapping and flinging.
	 */
	public static boolean onMultiDown(int adjustedX, int adjustedY,
			int adjustedX2, int adjustedY2) {
		boolean result = false;
		if (down) {
			snapping = false;
			flinging = false;
			Line line = new Line(adjustedX, adjustedY, adjustedX2, adjustedY2);
			downTX = tx;
			downTY = ty;
			downDeg = deg;
			downZoom = zoom;
			Point center = line.getCenter();
			downX = (int) center.x;
			downY = (int) center.y;
			downMag = line.getLength();
			downAngle = (float) Math.toDegrees(line.getAngle());
			// Drops and resets a protractor whose center has left the screen.
			limit();
			result = down;
		}
		return result;
	}

	/**
	 * A center outside 0..screen_w by 0..screen_h deactivates the protractor, stops any fling and
	 * returns it to the home position.
	 */
	private static void limit() {
		if (tx < 0 || tx > Camera.screen_w || ty > Camera.screen_h || ty < 0) {
			active = false;
			flinging = false;
			reset();
		}
	}

	public static boolean onMultiMove(int x, int y, int x2, int y2) {
		boolean result = false;
		if (!down) {
			result = false;
		} else {
			Line line = new Line(x, y, x2, y2);
			Point center = line.getCenter();
			// Moves by the midpoint's travel, rotates by the change in the finger line's angle
			// truncated to whole degrees, and zooms by the ratio of finger spacings within
			// 0.25..4. Example: downZoom 1 and downMag 200 with spacing 300 give 1.5; spacing 1000
			// gives 5, clamped to 4.
			tx = (int) (downTX + (center.x - downX));
			ty = (int) (downTY + (center.y - downY));
			deg = (int) (downDeg + ((float) Math.toDegrees(line.getAngle()) - downAngle));
			zoom = downZoom * (line.getLength() / downMag);
			if (zoom < .25f) {
				zoom = .25f;
			}
			if (zoom > 4) {
				zoom = 4;
			}
			result = down;
		}
		return result;
	}

	/**
	 * Stops the remaining finger from dragging until the next onDown.
	 */
	public static boolean onMultiUp() {
		boolean result = false;
		if (down) {
			update = false;
			result = down;
		}
		return result;
	}

	public static void draw(Canvas canvas) {
		if (active || show) {

			if (flinging) {
				// Each frame takes 0.1 off the speed, then moves the center speed * 50 pixels
				// along direction. redraw asks for another frame until speed falls below 0.
				// Example: speed 0.35 moves about 12.5, 7.5, then 2.5 pixels, then stops.
				speed -= .1f;
				if (speed < 0) {
					speed = 0;
					flinging = false;
				}
				tx += (speed * 50 * Math.cos(direction));
				ty += (speed * 50 * Math.sin(direction));
				limit();
				PainterMainView.redraw();
			}

			// Edge midpoint on screen. The guide line runs 5000 pixels each way from it along the
			// rotation, and the circle marks the arc at the current zoom.
			Point p = new Point(0, yOffset);// middle of the straight edge
			Matrix m = new Matrix();
			m.setTranslate(tx, ty);
			m.postRotate(deg, tx, ty);
			m.postScale(zoom, zoom, tx, ty);
			p.transform(m);
			float sx = p.x;
			float sy = p.y;

			if (active) {
				float angle = (float) Math.toRadians(deg);
				canvas.drawLine((float) (sx - Math.cos(angle) * 5000),
						(float) (sy - Math.sin(angle) * 5000),
						(float) (sx + Math.cos(angle) * 5000),
						(float) (sy + Math.sin(angle) * 5000), GuideLines.paint);
				canvas.drawCircle(tx, ty, r*zoom, GuideLines.paint);
			}
			// Same translate, rotate and scale as the matrices above, so the image lines up with
			// the hit test and guide lines.
			canvas.save();
			canvas.translate(tx, ty);
			canvas.rotate(deg);
			canvas.scale(zoom, zoom);
			image.draw(canvas);
			canvas.restore();
		}
	}

}
