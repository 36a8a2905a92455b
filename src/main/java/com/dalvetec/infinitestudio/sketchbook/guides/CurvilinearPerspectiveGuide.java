/*
 * Provides a curvilinear perspective guide: a circle of diameter radius around a world-space
 * center, drawn as two fans of ellipses, that bends strokes onto one of three curve families
 * through the touch-down point. onDown either grabs a handle or starts snapping. When snapping, it
 * finds the circle through top, touch point and bottom, and the circle through left, touch point
 * and right. onMove then edits the handle, or, once the finger leaves a 40/zoom dead zone, stores
 * the nearest family in snapCase. snap projects each stroke point onto that family until onUp.
 * Families are told apart by comparing snapCase by identity against sentinel points, so onDown
 * must precede onMove and snap.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class CurvilinearPerspectiveGuide extends Guide {

	/**
	 * World coordinates of the guide's middle; the constructor maps the screen center through the
	 * reverse camera matrix so a new guide appears in the middle of the current view.
	 */
	private Point center = new Point(0, 0);
	/**
	 * Only its identity matters: adjust == resize marks a resize drag, and its coordinates are
	 * never read.
	 */
	private Point resize = new Point(0, 0);

	/**
	 * Full diameter in world units: every edge point from getTop, getBottom, getLeft and getRight
	 * lies radius/2 from the center.
	 */
	float radius = 1000;

	/**
	 * Circle centers and radii for the vertical family (through top and bottom) and the horizontal
	 * family (through left and right) that pass through the down point; null when the touch sits
	 * on the matching axis and the three points are collinear.
	 */
	Point vPoint, hPoint;
	float vRadius, hRadius;
	private float snapRadius;

	/**
	 * Sentinel points recognised by identity in snap: vertical and horizontal hold the down point
	 * for straight-line cases, and relativeVertical holds the center for the radial line.
	 */
	Point vertical = new Point(0, 0);
	Point horizontal = new Point(0, 0);
	Point relativeVertical = new Point(0, 0);

	public CurvilinearPerspectiveGuide() {
		center = new Point(Camera.screen_w / 2f, Camera.screen_h / 2);
		center.transform(Camera.getReverseMatrix());
	}

	@Override
	public boolean onDown(float x, float y) {
		snapCase = null;
		adjust = null;
		move = false;
		if (!lock) {
			// Outside the circle grabs resize; within 40 screen pixels (divided by zoom to get
			// world units) of the center grabs the move handle; anywhere between falls through to
			// snapping.
			if (UsefulMethods.dist(x, y, center.x, center.y) > radius / 2) {
				adjust = resize;
			} else {
				if (UsefulMethods.dist(x, y, center.x, center.y) < 40 / Camera.getZoom())
					adjust = center;
			}
		}
		if (adjust == null) {
			snapping = true;
		}

		downX = x;
		downY = y;
		snapX = x;
		snapY = y;

		Point p = new Point(x, y);
		// Only an exact match on the center's x makes top, p and bottom collinear, leaving no
		// circle, so snapping falls back to a straight vertical line.
		if (x == center.x) {
			vPoint = null;
			vRadius = 0;
		} else {
			vPoint = getCenterOfCircle(getTop(), p, getBottom());
			Line vl = new Line(p, vPoint);
			vRadius = vl.getLength();
		}
		if (y == center.y) {
			hPoint = null;
			hRadius = 0;
		} else {
			hPoint = getCenterOfCircle(getLeft(), p, getRight());
			Line hl = new Line(p, hPoint);
			hRadius = hl.getLength();
		}
		setStartDistance(new Point(x, y));
		// True tells the caller the gesture edits a handle instead of drawing.
		return adjust == null ? false : true;
	}

	private Point getTop() {
		return new Point(center.x, center.y - radius / 2);
	}

	private Point getBottom() {
		return new Point(center.x, center.y + radius / 2);
	}

	private Point getLeft() {
		return new Point(center.x - radius / 2, center.y);
	}

	private Point getRight() {
		return new Point(center.x + radius / 2, center.y);
	}

	/**
	 * Circumcenter of three points: intersects the perpendicular bisectors of first-middle and
	 * middle-last, each drawn 100000 units from its midpoint; intersectsAt meets them as infinite
	 * lines. Collinear points give no intersection.
	 */
	private Point getCenterOfCircle(Point first, Point middle, Point last) {
		Line ab = new Line(first, middle);
		Line bc = new Line(middle, last);

		Point abc = ab.getCenter();
		float angleAB = ab.getAngle();
		Line nab = new Line(abc.x, abc.y, abc.x + 100000 * (float) Math.cos(angleAB + Math.PI / 2), abc.y
				+ 100000 * (float) Math.sin(angleAB + Math.PI / 2));

		Point bcc = bc.getCenter();
		float angleBC = bc.getAngle();
		Line nbc = new Line(bcc.x, bcc.y, bcc.x + 100000 * (float) Math.cos(angleBC + Math.PI / 2), bcc.y
				+ 100000 * (float) Math.sin(angleBC + Math.PI / 2));

		return nab.intersectsAt(nbc);
	}

	@Override
	public boolean onMove(float x, float y) {
		if (adjust != null) {
			if (adjust == resize) {
				// Stores the diameter, so the edge follows the finger: a finger 300 units from the
				// center gives radius 600.
				radius = UsefulMethods.dist(center.x, center.y, x, y) * 2;
			} else {
				// The center follows the finger only after it passes the 40/zoom threshold, so a
				// tap on the handle does not nudge it.
				if (!move)
					if (UsefulMethods.dist(x, y, downX, downY) > 40 / Camera.getZoom())
						move = true;
				if (move) {
					adjust.x = x;
					adjust.y = y;
				}
			}
			return true;
		} else {
			// The family is chosen once per gesture; afterwards only snap reads it.
			if (snapCase == null) {
				if (UsefulMethods.dist(downX, downY, x, y) > 40 / Camera.getZoom()) {
					Point p = new Point(x, y);
					float dv = 0;
					// dv is the finger's distance from the vertical curve through the down point:
					// project the finger onto the circle of radius vRadius around vPoint along the
					// ray from vPoint, or use the plain x offset when there is no circle.
					if (vPoint == null) {
						dv = Math.abs(downX - x);
					} else {
						float angle = new Line(vPoint, p).getAngle();
						float px = (float) (vPoint.x + vRadius * Math.cos(angle));
						float py = (float) (vPoint.y + vRadius * Math.sin(angle));
						dv = UsefulMethods.dist(x, y, px, py);
					}
					float dh = 0;
					if (hPoint == null) {
						dh = Math.abs(downY - y);
					} else {
						float angle = new Line(hPoint, p).getAngle();
						float px = (float) (hPoint.x + hRadius * Math.cos(angle));
						float py = (float) (hPoint.y + hRadius * Math.sin(angle));
						dh = UsefulMethods.dist(x, y, px, py);
					}
					// Radial family: a line from the center through the down point, extended 10000
					// units; a perpendicular from the finger meets it at np, and dr is the larger
					// of |dx| and |dy|.
					float ang = new Line(center.x, center.y, downX, downY).getAngle();
					Point target = new Point((float) (center.x + 10000 * Math.cos(ang)),
							(float) (center.y + 10000 * Math.sin(ang)));
					Line ab = new Line(center, target);
					closestPoint(ab, p);
					float angle = (float) (ab.getAngle() + Math.PI / 2);
					float nx = (float) (p.x + (10000) * Math.cos(angle));
					float ny = (float) (p.y + (10000) * Math.sin(angle));
					Line nab = new Line(p.x, p.y, nx, ny);
					Point np = ab.intersectsAt(nab);
					float dx = np.x - p.x;
					float dy = np.y - p.y;
					float dr = Math.max(Math.abs(dx), Math.abs(dy));
					// Radial wins only if strictly closer than both curves, and ties between
					// curves go to horizontal; for example dr=12, dv=5, dh=20 selects the vertical
					// circle.
					if (dr < dv && dr < dh) {
						snapCase = relativeVertical;
						relativeVertical.x = center.x;
						relativeVertical.y = center.y;
						snapAngle = ang;
					} else if (dv < dh) {
						if (vPoint == null) {
							snapCase = vertical;
							vertical.x = downX;
							vertical.y = downY;
						} else {
							snapCase = vPoint;
						}
						snapRadius = vRadius;
					} else {
						if (hPoint == null) {
							snapCase = horizontal;
							horizontal.x = downX;
							horizontal.y = downY;
						} else {
							snapCase = hPoint;
						}
						snapRadius = hRadius;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onUp() {
		snapping = false;
		if (adjust != null) {
			adjust = null;
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Point ta = new Point(center.x, center.y);
		ta.transform(Camera.getMatrix());
		if (showGrid) {
			int times = 10;
			// Both extents are the half-diameter mapped to screen scale, so the grid fills a
			// circle of that screen radius.
			float vr = Camera.getMatrix().mapRadius(radius / 2);
			float hr = Camera.getMatrix().mapRadius(radius / 2);

			float top = ta.y - vr;
			float bottom = ta.y + vr;
			float left = ta.x - hr;
			float right = ta.x + hr;

			Point pa = new Point(-10000, 0);
			Point pb = new Point(10000, 0);
			pa.transform(Camera.getMatrix());
			pb.transform(Camera.getMatrix());

			Line line = new Line(pa, pb);
			canvas.save();
			// Rotating by the screen angle of the mapped world x-axis keeps the ellipses aligned
			// with the world when the camera rotates.
			canvas.rotate((float) Math.toDegrees(line.getAngle()), ta.x, ta.y);
			for (int i = 0; i <= times; i++) {
				// Widths grow as (i/10)^0.8 of the radius: i=0 gives a zero-width oval (the axis),
				// i=1 gives 0.158, i=9 gives about 0.919 and i=10 gives the full circle, so the
				// rings crowd toward the rim.
				float nr = (float) Math.pow((float) i / (float) times, 0.8f) * hr;
				canvas.drawOval(new RectF(ta.x - nr, top, ta.x + nr, bottom), guideStroke);
			}
			for (int i = 0; i <= times; i++) {
				float nr = (float) Math.pow((float) i / (float) times, 0.8f) * vr;
				canvas.drawOval(new RectF(left, ta.y - nr, right, ta.y + nr), guideStroke);
			}
			canvas.restore();
		}

		if (snap && snapping) {
			Point p = new Point(snapX, snapY);
			p.transform(Camera.getMatrix());
			drawHint(canvas, p.x, p.y);
		}

		if (!lock) {
			canvas.save();
			canvas.translate(ta.x, ta.y);
			// Shows the pressed image only while the center is being dragged.
			if (adjust == center)
				controlPressed.draw(canvas);
			else
				control.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean snap(Point p) {
		if (snap && snapping) {
			// While the finger is still inside the dead zone, the point is held at the down point,
			// so nothing is drawn away from it before a family is chosen.
			if (snapCase == null) {
				p.x = downX;
				p.y = downY;
				return true;
			} else if (snapCase == vertical) {
				p.x = snapCase.x;
				updateSnapPoint(p);
				return true;
			} else if (snapCase == horizontal) {
				p.y = snapCase.y;
				updateSnapPoint(p);
				return true;
			} else if (snapCase == relativeVertical) {
				Point origin;
				origin = snapCase;
				Point target = new Point((float) (origin.x + 10000 * Math.cos(snapAngle)),
						(float) (origin.y + 10000 * Math.sin(snapAngle)));
				Line ab = new Line(origin, target);
				closestPoint(ab, p);
				float angle = (float) (ab.getAngle() + Math.PI / 2);
				float nx = (float) (p.x + 10000 * Math.cos(angle));
				float ny = (float) (p.y + 10000 * Math.sin(angle));
				Line nab = new Line(p.x, p.y, nx, ny);
				Point np = ab.intersectsAt(nab);
				if (np != null) {
					float dx = np.x - p.x;
					float dy = np.y - p.y;
					p.x = p.x + dx;
					p.y = p.y + dy;
				}
				updateSnapPoint(p);
				return true;
			} else {
				// Keeps p's direction from the circle center but sets its distance to snapRadius,
				// so p lands on the circle through the down point.
				Line line = new Line(snapCase, p);
				float angle = line.getAngle();
				p.x = (float) (snapCase.x + snapRadius * Math.cos(angle));
				p.y = (float) (snapCase.y + snapRadius * Math.sin(angle));
				updateSnapPoint(p);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the perpendicular distance from point to the infinite line through line's endpoints
	 * as sqrt(|v|² − (u·v)²/|u|²); for (0,0)-(10,0) and point (3,4), 25 − 900/100 = 16 gives 4,
	 * and a zero-length line gives 0/0.
	 */
	public static float closestPoint(Line line, Point point) {
		// x1,y1 is the start of the line
		float x1 = line.x1;
		float y1 = line.y1;
		// x2 y2 is the end of the line
		float x2 = line.x2;
		float y2 = line.y2;
		// the point in question
		float x3 = point.x;
		float y3 = point.y;
		// line vector is u
		float ux = x2 - x1;
		float uy = y2 - y1;
		// sub vector is v
		float vx = x3 - x1;
		float vy = y3 - y1;
		// find the dot product between u and v
		float dot = ux * vx + uy * vy;
		// the square of the length of v
		float vLengthSq = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
		// the square of the line length
		float uLengthSq = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));
		// the distance is
		return (float) Math.sqrt(vLengthSq - Math.pow(dot, 2) / uLengthSq);
	}

	public void setStartDistance(Point p) {

	}

	@Override
	public void transform(Matrix matrix) {
		// Transform the center by the given matrix
		center.transform(matrix);
		matrix.mapRadius(radius);
	}

	public void drawMarker(Canvas canvas, float x, float y, float radius) {

	}

	@Override
	public void drawHint(Canvas canvas, float x, float y) {
		if (showCursor) {
			Point p = new Point(x, y);
			Point ta = new Point(center.x, center.y);
			ta.transform(Camera.getMatrix());
			Point top = getTop();
			Point bottom = getBottom();
			Point left = getLeft();
			Point right = getRight();
			top.transform(Camera.getMatrix());
			bottom.transform(Camera.getMatrix());
			left.transform(Camera.getMatrix());
			right.transform(Camera.getMatrix());
			if (x == ta.x) {
				Point p2 = new Point(x, y - 10000);
				Point p3 = new Point(x, 10000 + y);
				p2.transform(Camera.getReverseMatrix());
				p3.transform(Camera.getReverseMatrix());
				canvas.drawLine(p2.x, p2.y, p3.x, p3.y, stroke);
			} else {
				// Screen-space version of the vertical family: a circle through the mapped top,
				// the cursor and the mapped bottom.
				Point vp = getCenterOfCircle(top, p, bottom);
				float vr = new Line(p, vp).getLength();
				canvas.drawCircle(vp.x, vp.y, vr, stroke);
			}
			if (y == ta.y) {
				Point p2 = new Point(x - 10000, y);
				Point p3 = new Point(10000 + x, y);
				p2.transform(Camera.getReverseMatrix());
				p3.transform(Camera.getReverseMatrix());
				canvas.drawLine(p2.x, p2.y, p3.x, p3.y, stroke);
			} else {
				Point hp = getCenterOfCircle(left, p, right);
				float hr = new Line(p, hp).getLength();
				canvas.drawCircle(hp.x, hp.y, hr, stroke);
			}
			// Radial hint: 1000 pixels either side of the cursor along the direction from the
			// screen-mapped center.
			Point pa = new Point(center.x, center.y);
			Point pb = new Point(x, y);
			pa.transform(Camera.getMatrix());
			float angle = new Line(pa, pb).getAngle();
			canvas.drawLine(pb.x - 1000 * (float) Math.cos(angle), pb.y - 1000 * (float) Math.sin(angle),
					pb.x + 1000 * (float) Math.cos(angle), pb.y + 1000 * (float) Math.sin(angle), stroke);
		}
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// Keys x1, y1 and radius must match those read back in load.
		json.put("x1", center.x);
		json.put("y1", center.y);
		json.put("radius", radius);
		return json;
	}

	@Override
	public void load(JSONObject o) throws JSONException {
		center.x = (float) o.getDouble("x1");
		center.y = (float) o.getDouble("y1");
		radius = (float) o.getDouble("radius");
	}

}
