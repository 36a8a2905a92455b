/*
 * Draws an editable dashed ellipse guide and pulls stroke points onto an ellipse concentric with
 * it. The guide is held in three static fields: the centre `close`, an unrotated corner handle
 * `scale` whose offset from the centre gives the half-axes, and a rotation `angle` in degrees.
 * `onDown` hit-tests the handles at their rotated positions, `onMove` edits the grabbed one and
 * `onUp` ends the gesture. If a press hits no handle, `snapping` turns on and `setStartDistance`
 * records the touch's radius ratio, which `snap` then applies to every later point.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class EllipticalGuide extends Guide {

	/**
	 * Drag modes kept in `type`: NONE while a press on the centre has not yet moved 20/zoom, MOVE
	 * while the centre drags the whole ellipse, ROTATE while the rotation handle is held.
	 */
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ROTATE = 2;
	
	public boolean active = true;
	/**
	 * These are static, so all instances share one ellipse, and every constructor call resets it.
	 */
	static Point close;
	/**
	 * Kept in the unrotated frame around `close`; the displayed handle is this point rotated by
	 * `angle` about `close`.
	 */
	static Point scale;
	static float angle = 0;

	/**
	 * The grabbed handle, or null. The rotation handle is a new Point from `getEllipticalPoint`,
	 * so identity checks against `close` and `scale` tell the three apart.
	 */
	private Point adjust;
	float downX, downY;
	/**
	 * These declarations hide the Guide fields of the same names, so the base-class copies are not
	 * used by this class.
	 */
	private boolean snapping = false;

	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean closed;
	int type = MOVE;
	
	/**
	 * Captured when a centre drag starts, so later moves apply the finger's offset from that
	 * moment instead of accumulating per-event deltas.
	 */
	private float startX, startY, startCloseX, startCloseY;
	private float scaleR;
	private float scaleAngle;

	public EllipticalGuide() {
		active = true;

		// The smaller visible extent in world units. The scale handle starts a third of it right
		// and up, e.g. 1080x1920 at zoom 1 gives an offset of 360.
		int min = (int) Math.min(Camera.screen_w / Camera.zoom,
				Camera.screen_h / Camera.zoom);

		angle = 0;
		close = new Point(Camera.screen_w / 2, Camera.screen_h / 2);
		scale = new Point((Camera.screen_w / 2) + min / 3, (Camera.screen_h / 2)
				- min / 3);

		// Shifts the screen-centred start points by the camera translation so they land at the
		// current view centre.
		Matrix m = new Matrix();
		m.setTranslate(-Camera.tx, -Camera.ty);
		close.transform(m);
		scale.transform(m);

		closed = false;

		control = Main.res.getDrawable(R.drawable.knob);
		control.setBounds(-20, -20, 20, 20);
		controlPressed = Main.res.getDrawable(R.drawable.knob_pressed);
		controlPressed.setBounds(-20, -20, 20, 20);

		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setColor(Color.LTGRAY);

		DashPathEffect dash = new DashPathEffect(new float[] { 10, 5, 10, 5 }, 1);
		stroke.setPathEffect(dash);
		stroke.setStrokeWidth(2);

		smallControl = Main.res.getDrawable(R.drawable.knob_small);
		smallControl.setBounds(-20, -20, 20, 20);
		smallControlPressed = Main.res.getDrawable(R.drawable.knob_small_pressed);
		smallControlPressed.setBounds(-20, -20, 20, 20);
	}

	public boolean onDown(float x, float y) {
		if (!active)
			return false;

		type = NONE;

		Point p = new Point(x, y);
		Camera.applyInitialMatrix(p);

		// Touch coordinates are truncated to whole units before hit-testing.
		float px = (int) p.x;
		float py = (int) p.y;

		// Rotates the handles about the centre, so hit tests use their drawn positions and not the
		// stored unrotated ones.
		Matrix m = new Matrix();
		m.setRotate(angle, close.x, close.y);

		float[] ns = new float[] { scale.x, scale.y };
		m.mapPoints(ns);

		int sx = (int) ns[0];
		int sy = (int) ns[1];

		adjust = null;

		Point rotate = getEllipticalPoint(0);
		float[] nr = new float[] { rotate.x, rotate.y };
		m.mapPoints(nr);
		int rx = (int) nr[0];
		int ry = (int) nr[1];

		Point remove = getEllipticalPoint(0.25);
		float[] nx = new float[] { remove.x, remove.y };
		m.mapPoints(nx);
		int remX = (int) nx[0];
		int remY = (int) nx[1];

		// The centre wins over the other handles. The radius of 40/zoom keeps the grab area at 40
		// screen pixels at any zoom.
		if ((UsefulMethods.dist(px, py, close.x, close.y) < 40 / Camera.zoom)) {
			adjust = close;
			downX = px;
			downY = py;
		}
		else if (!closed) {
			if ((UsefulMethods.dist(px, py, sx, sy) < 40 / Camera.zoom))
				adjust = scale;
			else if ((UsefulMethods.dist(px, py, rx, ry) < 40 / Camera.zoom)) {
				adjust = rotate;
				type = ROTATE;
			}
		}

		if (adjust == null)
			snapping = true;

		// Passes the raw touch, since `setStartDistance` applies the initial camera matrix itself.
		setStartDistance(new Point(x, y));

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
			// A press on the centre counts as a tap until the finger travels more than 20/zoom. It
			// then records the centre-to-scale offset as length and angle and switches to MOVE.
			if (adjust == close && type != MOVE) {
				if ((UsefulMethods.dist(px, py, downX, downY) > 20 / Camera.zoom)) {
					Line ms = new Line(close, scale);
					scaleR = ms.getLength();
					scaleAngle = ms.getAngle();
					startX = px;
					startY = py;
					startCloseX = close.x;
					startCloseY = close.y;
					type = MOVE;
				}
				else {
					return true;
				}
			}

			// Un-rotates the finger by -angle so that `scale` stays in the unrotated frame while
			// the half-axes follow the finger.
			if (adjust == scale) {
				Matrix m = new Matrix();
				m.setRotate(-angle, close.x, close.y);

				float[] ns = new float[] { px, py };
				m.mapPoints(ns);

				int sx = (int) ns[0];
				int sy = (int) ns[1];

				adjust.x = sx;
				adjust.y = sy;
			}

			else if (type == MOVE && !closed) {
				close.x = startCloseX + (px - startX);
				close.y = startCloseY + (py - startY);

				scale.x = (float) (close.x + scaleR * Math.cos(scaleAngle));
				scale.y = (float) (close.y + scaleR * Math.sin(scaleAngle));
			}

			else if (type == ROTATE) {
				Line rm = new Line(close, new Point(px, py));
				angle = (float) Math.toDegrees(rm.getAngle());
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

			// A centre press that never became a MOVE toggles `closed`, which hides the two small
			// handles and stops dragging.
			if (adjust == close && type != MOVE) {
				closed = !closed;
			}
			adjust = null;
			return true;
		}
		return false;
	}

	Drawable control, controlPressed, smallControl, smallControlPressed;

	public void draw(Canvas canvas) {
		if (!active)
			return;

		Point c = new Point(close.x, close.y);
		Point s = new Point(scale.x, scale.y);
		
		//get bounds
		Point cx = new Point(close.x, close.y);
		Camera.applyMatrixToPoint(cx);
		float l = cx.x - Math.abs(s.x - c.x) * Camera.zoom;
		float t = cx.y + Math.abs(s.y - c.y) * Camera.zoom;
		float r = cx.x + Math.abs(s.x - c.x) * Camera.zoom;
		float b = cx.y - Math.abs(s.y - c.y) * Camera.zoom;
		
		Camera.applyMatrixToPoint(c);
		Camera.applyMatrixToPoint(s);
		
		if (r < l) {
			float tp = l;
			l = r;
			r = tp;
		}
		if (b < t) {
			float tp = b;
			b = t;
			t = tp;
		}

		Matrix m = new Matrix();
		m.setRotate(angle, c.x, c.y);

		canvas.save();
		// The oval is drawn axis-aligned and then turned by the camera rotation plus the guide
		// angle about the screen centre.
		canvas.rotate(Camera.deg + angle, c.x, c.y);
		canvas.drawOval(new RectF(l, t, r, b), stroke);
		canvas.restore();

		if (!snapping) {
			canvas.save();
			canvas.translate(c.x, c.y);
			if (adjust == close)
				controlPressed.draw(canvas);
			else
				control.draw(canvas);
			canvas.restore();

			if (!closed) {
				float[] ns = new float[] { s.x, s.y };
				m.mapPoints(ns);
				int sx = (int) ns[0];
				int sy = (int) ns[1];

				canvas.save();
				canvas.translate(sx, sy);
				if (adjust == scale)
					smallControlPressed.draw(canvas);
				else
					smallControl.draw(canvas);
				canvas.restore();

				// The rotation handle is the point at t=0, which is (close.x+a, close.y). It is
				// mapped to the screen and then rotated by `angle`.
				Point p = getEllipticalPoint(0);
				float[] nr = new float[] { p.x, p.y };
				Camera.getMatrix().mapPoints(nr);
				m.mapPoints(nr);
				int rx = (int) nr[0];
				int ry = (int) nr[1];

				canvas.save();
				canvas.translate(rx, ry);
				if (adjust != null && type == ROTATE)
					smallControlPressed.draw(canvas);
				else
					smallControl.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Maps the centre, the displayed scale handle and the rotation handle through `matrix`. The
	 * change in direction from the centre to the rotation handle is added to `angle`, and the new
	 * scale handle is un-rotated by the new angle so it is stored unrotated again. `prevAngle` is
	 * read before `close` is overwritten.
	 */
	public void transform(Matrix matrix) {

		if (!active)
			return;
		Matrix m = new Matrix();
		m.setRotate(angle, close.x, close.y);
		float[] ns = new float[] { scale.x, scale.y };
		m.mapPoints(ns);

		int sx = (int) ns[0];
		int sy = (int) ns[1];

		Point rotate = getEllipticalPoint(0);

		float[] nr = new float[] { rotate.x, rotate.y };
		m.mapPoints(nr);
		int rx = (int) nr[0];
		int ry = (int) nr[1];

		Line mr = new Line(close, new Point(rx, ry));
		float prevAngle = mr.getAngle();

		float[] pts = { close.x, close.y, sx, sy, rx, ry };
		matrix.mapPoints(pts);

		close.x = pts[0];
		close.y = pts[1];
		Point r = new Point(pts[4], pts[5]);

		Line mr2 = new Line(close, r);
		float newAngle = mr2.getAngle();

		angle += Math.toDegrees(newAngle - prevAngle);

		Matrix m2 = new Matrix();
		m2.setRotate(-angle, close.x, close.y);

		float[] ns1 = new float[] { pts[2], pts[3] };
		m2.mapPoints(ns1);
		scale.x = (int) ns1[0];
		scale.y = (int) ns1[1];
	}

	/**
	 * Runs only while `snapping` is on. It un-rotates the point, finds where its ray from the
	 * centre meets the ellipse, scales that radius by `startDistance` and rotates back. For
	 * example, with a=100, b=50 and ratio 0.5, a point to the right lands 50 right of the centre.
	 */
	public boolean snap(Point p) {
		if (!active)
			return false;
		if (!snapping)
			return false;

		Camera.applyInitialMatrix(p);

		// 1 adjust so that ellipse at zero rotation
		Matrix m = new Matrix();
		m.setRotate(-angle, close.x, close.y);
		float[] pt = new float[] { p.x, p.y };
		m.mapPoints(pt);

		Point np = new Point(pt[0], pt[1]);

		// 2 scale by cache
		Point i = getCentroidIntersect(np);
		Line ci = new Line(close, i);
		float r = ci.getLength() * startDistance;
		float a = ci.getAngle();

		Point snapPoint = new Point((float) (close.x + r * Math.cos(a)),
				(float) (close.y + r * Math.sin(a)));

		// 3 adjust back
		Matrix m2 = new Matrix();
		m2.setRotate(angle, close.x, close.y);
		float[] ni = new float[] { snapPoint.x, snapPoint.y };
		m2.mapPoints(ni);

		p.x = ni[0];
		p.y = ni[1];

		Camera.removeInitialMatrix(p);

		return true;
	}

	/**
	 * `t` is a fraction of a full turn on the unrotated ellipse: 0 gives (close.x+a, close.y) and
	 * 0.25 gives (close.x, close.y+b).
	 */
	public Point getEllipticalPoint(double t) {
		float x = (float) (close.x + getA() * Math.cos(2 * Math.PI * t));
		float y = (float) (close.y + getB() * Math.sin(2 * Math.PI * t));
		return new Point(x, y);
	}

	/**
	 * The half-axes are the absolute offsets of the unrotated `scale` from the centre, e.g. offset
	 * (+60,-30) gives a=60, b=30.
	 */
	private float getB() {
		float[] norm = new float[] { scale.x, scale.y };
		return Math.abs(norm[1] - close.y);
	}

	private float getA() {
		float[] norm = new float[] { scale.x, scale.y };
		return Math.abs(norm[0] - close.x);
	}

	/**
	 * Expects a target already in the unrotated frame. It scales the offset by ab/sqrt(a²y²+b²x²)
	 * to reach the ellipse along the ray from the centre. For example, a=100, b=50 and offset
	 * (100,100) give about (44.7,44.7), and 0.2+0.8=1 confirms it lies on the ellipse.
	 */
	public Point getCentroidIntersect(Point target) {
		float angle = 0;
		float x0 = target.x - close.x;
		float y0 = target.y - close.y;
		float xRot = (float) (x0 * Math.cos(-angle / 360) + y0 * Math.sin(-angle / 360));
		float yRot = (float) (-x0 * Math.sin(-angle / 360) + y0 * Math.cos(-angle / 360));

		float a = getA();
		float b = getB();
		float denom = (float) Math.sqrt(a * a * yRot * yRot + b * b * xRot * xRot);
		float xTermRot = a * b * xRot / denom;
		float yTermRot = a * b * yRot / denom;

		float xTerm = (float) (xTermRot * Math.cos(angle / 360) + yTermRot * Math.sin(angle / 360));
		float yTerm = (float) (-xTermRot * Math.sin(angle / 360) + yTermRot * Math.cos(angle / 360));

		Point xNeg = new Point(-xTerm + close.x, -yTerm + close.y); // left
		Point xPos = new Point(close.x + xTerm, close.y + yTerm); // right

		float rightX = UsefulMethods.dist(xNeg.x, target.y, xNeg.y, target.y);
		float leftX = UsefulMethods.dist(xPos.x, target.y, xPos.y, target.y);

		Line ret = new Line(close, target);
		if (angle > 225 || angle < 45)
			return xPos;
		return xNeg;
	}

	/**
	 * The ratio of the touch's distance from the centre to the ellipse radius in the same
	 * direction.
	 */
	private float startDistance;

	public void setStartDistance(Point p) {
		if (!active)
			return;

		Camera.applyInitialMatrix(p);

		// 1 adjust so that ellipse at zero rotation
		Matrix m = new Matrix();
		m.setRotate(-angle, close.x, close.y);
		float[] pt = new float[] { p.x, p.y };
		m.mapPoints(pt);

		Point np = new Point(pt[0], pt[1]);
		Point i = getCentroidIntersect(np);
		Line ip = new Line(i, np);
		float il = ip.getLength();

		Line ci = new Line(close, i);
		Line cp = new Line(close, p);

		// Rotating about the centre keeps distances, so the unrotated `p` can be measured against
		// `i`. For example, offset (0,25) with b=50 gives 0.5.
		startDistance = cp.getLength() / ci.getLength();

		Camera.removeInitialMatrix(p);
	}

	public void snapOut(Point p) {
		if (!active)
			return;

		Matrix m = new Matrix();
		m.setRotate(-angle, close.x, close.y);
		float[] pt = new float[] { p.x, p.y };
		m.mapPoints(pt);

		Point np = new Point(pt[0], pt[1]);
		Point i = getCentroidIntersect(np);
		Line ip = new Line(i, np);
		float il = ip.getLength();

		Line cp = new Line(new Point(close.x, close.y), i);

		// The directions differ when the point lies between the centre and the ellipse. The point
		// is moved onto the ellipse only if it is within SNAP_DISTANCE of it.
		if (Math.abs(cp.getAngle() - ip.getAngle()) > 0.01f
				&& il < GuideLines.SNAP_DISTANCE) {

			Matrix m2 = new Matrix();
			m2.setRotate(angle, close.x, close.y);
			float[] ni = new float[] { i.x, i.y };
			m2.mapPoints(ni);

			p.x = ni[0];
			p.y = ni[1];
		}
	}

	public void snapIn(Point p) {
		if (!active)
			return;

		Matrix m = new Matrix();
		m.setRotate(-angle, close.x, close.y);
		float[] pt = new float[] { p.x, p.y };
		m.mapPoints(pt);

		Point np = new Point(pt[0], pt[1]);
		Point i = getCentroidIntersect(np);
		Line ip = new Line(i, np);
		float il = ip.getLength();

		Line cp = new Line(new Point(close.x, close.y), i);

		// The directions match when the point lies outside the ellipse on the same ray. Points
		// within SNAP_DISTANCE are pulled onto the curve, rotated back by `angle`.
		if (Math.abs(cp.getAngle() - ip.getAngle()) < 0.01f
				&& il < GuideLines.SNAP_DISTANCE) {

			Matrix m2 = new Matrix();
			m2.setRotate(angle, close.x, close.y);
			float[] ni = new float[] { i.x, i.y };
			m2.mapPoints(ni);

			p.x = ni[0];
			p.y = ni[1];
		}
	}
}
