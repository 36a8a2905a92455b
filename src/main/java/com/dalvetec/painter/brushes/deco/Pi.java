/*
 * Draws 30 degree wedges or arcs centred on the first drawn point of a stroke. Each one points
 * toward the current dab, with a radius set by how far that dab has moved from the start. Only one
 * call in three draws. startX, startY and starting keep the centre across calls until destroy
 * resets it.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class Pi extends Brush {

	private Paint stroke;

	private int interval = 2;
	private int fillFrequency = 0;
	private int arcFrequency = 90;
	private boolean starting = true;
	private int count = 0;

	float startX, startY;

	public Pi() {
		super();
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(5);
	}

	@Override
	public Brush copy() {
		Brush brush = new Pi();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale,
			float d, int col, boolean blend) {
		// With interval 2, count reaches 3 on the third call, draws and resets, so one call in
		// three draws.
		count++;
		if (count > interval) {
			count = 0;
			boolean useCenter = true;
			float random = (float) Math.random();
			// Percent chances: fillFrequency picks a filled wedge; otherwise arcFrequency decides
			// between a pie slice (useCenter) and a bare arc, with a random width below 4.
			if (random * 100 < fillFrequency) {
				stroke.setStyle(Paint.Style.FILL);
			} else {
				float random2 = (float) Math.random();
				if (random2 * 100 < this.arcFrequency) {
					useCenter = true;
				} else {
					useCenter = false;
				}
				stroke.setStrokeWidth((float) Math.random() * 4);
				stroke.setStyle(Paint.Style.STROKE);
			}
			stroke.setColor(col);

			if (starting) {
				startX = x;
				startY = y;
			}
			Line line = new Line(startX, startY, x, y);
			// Direction from the centre to the current point, in degrees for drawArc.
			float startAngle = (float) Math.toDegrees(line.getAngle());

			float max = 30;
			// The radius is the larger axis distance from the centre to the current point snapped
			// to multiples of interval; on the first draw both points coincide, so it is at most
			// 1.
			int closestX = Math.round(x / interval) * interval;
			int closestY = Math.round(y / interval) * interval;
			int dx = (int) Math.abs(startX - closestX);
			int dy = (int) Math.abs(startY - closestY);
			int r = Math.max(dx, dy);

			// Evaluates to max, 30 degrees; subtracting 15 below centres the wedge on the
			// direction.
			float sweepAngle = 360 / (360 / max);

			startAngle = startAngle - 15;

			canvas.drawArc(new RectF(startX - r, startY - r, startX + r,
					startY + r), startAngle, sweepAngle, useCenter, stroke);

			Path temp = new Path();
			// A path copy of the arc, plus the two radii when useCenter is set, gives bounds that
			// include the centre for updateStrokeRect.
			temp.addArc(new RectF(startX - r, startY - r, startX + r, startY
					+ r), startAngle, sweepAngle);

			if (useCenter) {
				float a1 = (float) Math.toRadians(startAngle);
				float a2 = (float) (a1 + Math.toRadians(sweepAngle));

				temp.moveTo(startX, startY);
				temp.lineTo(startX + r * (float) Math.cos(a1), startY + r
						* (float) Math.sin(a1));
				temp.lineTo(startX + r * (float) Math.cos(a2), startY + r
						* (float) Math.sin(a2));
				temp.close();
			}
			Path temp2 = new Path();
			stroke.getFillPath(temp, temp2);
			RectF bounds = new RectF();
			temp2.computeBounds(bounds, false);
			updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
			starting = false;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The next stroke will take a new centre.
		starting = true;
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "PI";
		super.save(prefs);
	}

	public void load(SharedPreferences prefs) {
		PREF_KEY = "PI";
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
