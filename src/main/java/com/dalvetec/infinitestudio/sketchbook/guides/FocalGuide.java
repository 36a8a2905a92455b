/*
 * Draws a draggable focal point with twelve faint dashed rays and snaps stroke points onto one
 * straight line through that point. `onDown` either grabs the point or records the direction from
 * the point to the touch. `snap` then projects each later stroke point onto the line in that
 * direction while the finger is down. A tap on the point toggles `closed`, which hides the rays
 * and stops the point moving.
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

public class FocalGuide extends Guide {

	public boolean active = true;
	static Point close;

	/**
	 * These fields hide the Guide fields of the same names, so the base-class copies are not used
	 * here.
	 */
	private Point adjust;
	private float downX, downY;
	private boolean snapping = false;

	/**
	 * True once a press on the point has travelled past 20/zoom; until then the press counts as a
	 * tap.
	 */
	private boolean move;
	private float startX;
	private float startY;
	private float startCloseX;
	private float startCloseY;

	public FocalGuide() {
		active = true;

		close = new Point(Camera.screen_w / 2, Camera.screen_h / 2);

		Matrix m = new Matrix();
		m.setTranslate(-Camera.tx, -Camera.ty);
		close.transform(m);

		closed = false;

		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setColor(Color.LTGRAY);

		DashPathEffect dash = new DashPathEffect(new float[] { 10, 5, 10, 5 }, 1);
		stroke.setPathEffect(dash);
		stroke.setStrokeWidth(2);
		// The low alpha keeps the rays faint behind the drawing.
		stroke.setAlpha(40);

		control = Main.res.getDrawable(R.drawable.knob);
		control.setBounds(-20, -20, 20, 20);
		controlPressed = Main.res.getDrawable(R.drawable.knob_pressed);
		controlPressed.setBounds(-20, -20, 20, 20);
	}

	public boolean onDown(float x, float y) {
		if (!active)
			return false;

		adjust = null;
		move = false;

		Point p = new Point(x, y);
		Camera.applyInitialMatrix(p);

		float px = (int) p.x;
		float py = (int) p.y;

		// The grab radius is 40 screen pixels at any zoom.
		if ((UsefulMethods.dist(px, py, close.x, close.y) < 40 / Camera.zoom)) {
			adjust = close;
			downX = px;
			downY = py;
		}

		if (adjust == null)
			snapping = true;

		// Already in camera-adjusted coordinates, because this class's `setStartDistance` applies
		// no matrix.
		setStartDistance(new Point(px, py));

		if (adjust != null)
			return true;
		return false;
	}

	public boolean onMove(float x, float y) {
		if (!active)
			return false;

		Point p = new Point(x, y);
		Camera.applyInitialMatrix(p);

		float px = (int) p.x;
		float py = (int) p.y;

		if (adjust != null) {
			if (adjust == close) {
				// Records the start only once, on first crossing the threshold, so later moves
				// translate the point by the finger's total travel.
				if (!move && (UsefulMethods.dist(px, py, downX, downY) > 20 / Camera.zoom)) {
					startX = px;
					startY = py;
					startCloseX = close.x;
					startCloseY = close.y;
					move = true;
				}

				if (move && !closed) {
					close.x = startCloseX + (px - startX);
					close.y = startCloseY + (py - startY);
				}
			}
			return true;
		}
		return false;
	}

	public boolean onUp() {
		if (!active)
			return false;

		snapping = false;

		if (adjust != null) {

			// A press that never became a drag toggles `closed`.
			if (adjust == close && !move) {
				closed = !closed;
			}
			adjust = null;
			return true;
		}
		return false;
	}

	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean closed;
	Drawable control, controlPressed;

	public void draw(Canvas canvas) {
		if (!active)
			return;

		Point c = new Point(close.x, close.y);
		Camera.applyMatrixToPoint(c);

		// Twelve rays 30 degrees apart, each 10000 screen units long so it runs past the screen
		// edge.
		if (!closed)
			for (int i = 0; i < 12; i++)
				canvas.drawLine(c.x, c.y,
						c.x + 10000f * (float) Math.cos(i * 2 * Math.PI / 12), c.y + 10000f
								* (float) Math.sin(i * 2 * Math.PI / 12), stroke);

		canvas.save();
		canvas.translate(c.x, c.y);

		if (adjust == close)
			controlPressed.draw(canvas);
		else
			control.draw(canvas);

		canvas.restore();
	}

	public boolean snap(Point p) {
		if (!active)
			return false;
		if (!snapping)
			return false;

		Point a = close;
		// Builds a far point along the stored direction, so `ab` represents the snap line through
		// the focal point.
		Point b = new Point(close.x + 10000f * (float) Math.cos(Math.toRadians(startDistance)),
				close.y + 10000f * (float) Math.sin(Math.toRadians(startDistance)));

		Line ab = new Line(a, b);
		float cp = closestPoint(ab, p);

		// A short segment through `p` perpendicular to the snap line. Its intersection with `ab`
		// is the foot of the perpendicular, so `p` is moved onto the line; if `intersectsAt` gives
		// null, `p` is left as it is.
		float angle = (float) (ab.getAngle() + Math.PI / 2);

		float nx = (float) (p.x + 10 * Math.cos(angle));
		float ny = (float) (p.y + 10 * Math.sin(angle));

		Line perp = new Line(p.x, p.y, nx, ny);
		Point np = ab.intersectsAt(perp);

		if (np != null) {
			float dx = np.x - p.x;
			float dy = np.y - p.y;
			p.x += dx;
			p.y += dy;
		}

		return true;
	}

	/**
	 * Returns the distance from `p` to the infinite line through `l`, as sqrt(|v|² - (u·v)²/|u|²).
	 * For example, the line (0,0)-(10,0) and p (3,4) give sqrt(25-900/100) = 4.
	 */
	public static float closestPoint(Line l, Point p) {
		float x1 = l.x1;
		float y1 = l.y1;
		float x2 = l.x2;
		float y2 = l.y2;
		float x3 = p.x;
		float y3 = p.y;

		float ux = x2 - x1;
		float uy = y2 - y1;

		float vx = x3 - x1;
		float vy = y3 - y1;

		float dot = ux * vx + uy * vy;

		float a = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
		float b = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));
		return (float) Math.sqrt(a - Math.pow(dot, 2) / b);
	}

	/**
	 * The direction, in degrees, from the focal point to the touch-down point.
	 */
	private float startDistance;

	public void setStartDistance(Point p) {
		if (!active)
			return;

		Line line = new Line(close, p);
		startDistance = (float) Math.toDegrees(line.getAngle());
	}
}
