package com.dalvetec.infinitestudio.sketchbook.guides;

import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class IsometricGuide extends Guide {

	/**
	 * Sentinel whose identity marks the vertical case; it holds the down point.
	 */
	private Point vertical = new Point(0, 0);
	private Paint paint = new Paint();

	public IsometricGuide() {
		// SRC_IN keeps the pattern bitmap's alpha but replaces its colour with the guide stroke
		// colour.
		paint.setShader(new BitmapShader(BitmapFactory.decodeResource(Main.res, R.drawable.iso_pattern), Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT));
		paint.setColorFilter(new PorterDuffColorFilter(guideStroke.getColor(), PorterDuff.Mode.SRC_IN));
	}

	@Override
	public boolean onDown(float x, float y) {
		snapCase = null;
		adjust = null;
		move = false;
		snapping = true;

		downX = x;
		downY = y;
		snapX = x;
		snapY = y;

		// adjust was just cleared, so this returns false: the guide has no handles.
		return adjust != null;
	}

	@Override
	public boolean onMove(float x, float y) {
		if (snapCase == null) {
			if (UsefulMethods.dist(downX, downY, x, y) > 40 / Camera.getZoom()) {
				Point pa = new Point(-10000, 0);
				Point pb = new Point(10000, 0);
				pa.transform(Camera.getReverseMatrix());
				pb.transform(Camera.getReverseMatrix());

				// π/6 is 30°; with screen y pointing down, +π/6 runs down-right and −π/6 runs
				// up-right through the down point.
				float a60 = (float) Math.PI / 6;
				float an60 = -(float) Math.PI / 6;
				Line p1 = new Line((float) (downX - 10000 * Math.cos(a60)), (float) (downY - 10000 * Math.sin(a60)),
						(float) (downX + 10000 * Math.cos(a60)), (float) (downY + 10000 * Math.sin(a60)));
				Point c1 = p1.getClosestPoint(new Point(x, y), 5);
				Line p2 = new Line((float) (downX - 10000 * Math.cos(an60)), (float) (downY - 10000 * Math.sin(an60)),
						(float) (downX + 10000 * Math.cos(an60)), (float) (downY + 10000 * Math.sin(an60)));
				Point c2 = p2.getClosestPoint(new Point(x, y), 5);

				// d1 and d2 are the finger's distances to the two 30° lines; d3 is its horizontal
				// offset from the vertical line through the down point.
				float d1 = UsefulMethods.dist(x, y, c1.x, c1.y);
				float d2 = UsefulMethods.dist(x, y, c2.x, c2.y);
				float d3 = Math.abs(downX - x);

				// Vertical wins only if strictly closest; a tie between the two diagonals goes to
				// +30°.
				if (d3 < d2 && d3 < d1) {
					snapCase = vertical;
					vertical.x = downX;
					vertical.y = downY;
					snapAngle = (float) Math.PI / 2;
				} else {
					if (d2 < d1) {
						snapCase = new Point(downX, downY);
						snapAngle = an60;
					} else {
						snapCase = new Point(downX, downY);
						snapAngle = a60;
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
		if (showGrid) {
			canvas.save();
			// Concatenating the camera matrix pans and zooms the tiled pattern with the world, so
			// the grid stays fixed to the drawing.
			canvas.concat(Camera.getMatrix());
			canvas.drawPaint(paint);
			canvas.restore();
		}
		// The hint follows the last snap point, mapped from world to screen, whenever snapping is
		// on.
		if (snapping) {
			Point p = new Point(snapX, snapY);
			p.transform(Camera.getMatrix());
			drawHint(canvas, p.x, p.y);
		}
	}

	@Override
	public boolean snap(Point p) {
		if (snap && snapping) {
			// Before a direction is chosen, the point is held at the down point.
			if (snapCase == null) {
				p.x = downX;
				p.y = downY;
				return true;
			} else if (snapCase == vertical) {
				p.x = snapCase.x;
				updateSnapPoint(p);
				return true;
			} else {
				// Projects p onto the line through origin at snapAngle: a perpendicular of 1000000
				// units from p meets it at np, and p moves there unless no intersection is found.
				Point origin;
				origin = snapCase;
				Point target = new Point((float) (origin.x + 1000000 * Math.cos(snapAngle)), (float) (origin.y + 1000000
						* Math.sin(snapAngle)));
				Line ab = new Line(origin, target);
				closestPoint(ab, p);
				float angle = (float) (ab.getAngle() + Math.PI / 2);
				float nx = (float) (p.x + 1000000 * Math.cos(angle));
				float ny = (float) (p.y + 1000000 * Math.sin(angle));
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
			}
		}
		return false;
	}

	/**
	 * Perpendicular distance from point to the infinite line through line's endpoints, as
	 * sqrt(|v|² − (u·v)²/|u|²); a zero-length line gives 0/0.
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

	}

	@Override
	public void drawHint(Canvas canvas, float x, float y) {
		if (showCursor) {
			Point pa = new Point(-10000, 0);
			Point pb = new Point(10000, 0);
			pa.transform(Camera.getReverseMatrix());
			pb.transform(Camera.getReverseMatrix());
			Line line = new Line(pa, pb);

			// The camera's rotation is taken as the negated angle of the world x-axis mapped
			// through the reverse matrix, so the hint lines turn with the view.
			float angle = -line.getAngle();
			float a60 = (float) Math.PI / 6 + angle;
			float an60 = -(float) Math.PI / 6 + angle;
			float a90 = (float) Math.PI / 2 + angle;

			Point dp = new Point(x, y);
			Point pa60_1 = new Point((float) (dp.x - 10000 * Math.cos(a60)), (float) (dp.y - 10000 * Math.sin(a60)));
			Point pa60_2 = new Point((float) (dp.x + 10000 * Math.cos(a60)), (float) (dp.y + 10000 * Math.sin(a60)));

			Point pan60_1 = new Point((float) (dp.x - 10000 * Math.cos(an60)), (float) (dp.y - 10000 * Math.sin(an60)));
			Point pan60_2 = new Point((float) (dp.x + 10000 * Math.cos(an60)), (float) (dp.y + 10000 * Math.sin(an60)));

			Point pa90_1 = new Point((float) (dp.x - 10000 * Math.cos(a90)), (float) (dp.y - 10000 * Math.sin(a90)));
			Point pa90_2 = new Point((float) (dp.x + 10000 * Math.cos(a90)), (float) (dp.y + 10000 * Math.sin(a90)));

			// Three 20000-pixel lines through the cursor, at ±30° and 90° offset by the camera
			// rotation.
			canvas.drawLine(pa60_1.x, pa60_1.y, pa60_2.x, pa60_2.y, stroke);
			canvas.drawLine(pan60_1.x, pan60_1.y, pan60_2.x, pan60_2.y, stroke);
			canvas.drawLine(pa90_1.x, pa90_1.y, pa90_2.x, pa90_2.y, stroke);
		}
	}

	@Override
	public JSONObject getJSON() throws JSONException {
		return null;
	}

	@Override
	public void load(JSONObject o) throws JSONException {

	}

}
