/*
 * Draws a cross at the grid intersection nearest each dab. It is a horizontal and a vertical
 * segment centred there, each as long as the dab's offset from the intersection on that axis times
 * a scale factor, and it fades in with distance. Settings live under LINE_GRID with a default
 * spacing of 10.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class LineGrid extends Grid {

	/**
	 * Shadows Grid's interval: snapping uses the loaded spacing, while the alpha and length
	 * factors here use this 20.
	 */
	private int interval = 20;

	public LineGrid() {
		super();
	}

	@Override
	public Brush copy() {
		Brush brush = new LineGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float scale, float d, int col, boolean blend) {
		stroke.setColor(col);
		int closestX = getClosestX((int) x);
		int closestY = getClosestX((int) y);
		float dist = Math.max(Math.abs(closestX - x), Math.abs(closestY - y));
		// Alpha grows with the larger axis offset; e.g. an offset of 5 gives a quarter of the
		// colour's alpha, capped at 255.
		stroke.setAlpha(Math.min(255, (int) (Color.alpha(col) * (dist / interval))));
		Line l1 = new Line(closestX, closestY, x, closestY);
		Line l2 = new Line(closestX, closestY, closestX, y);
		float a1 = l1.getAngle();
		float r1 = l1.getLength();
		float a2 = l2.getAngle();
		float r2 = l2.getLength();
		// Half-length is the offset times s; e.g. scale 1 gives s 40, so a 3 pixel offset yields a
		// 120 pixel half-length each way.
		float s = interval * 2 * scale;
		int x1 = (int) (closestX + r1 * s * Math.cos(a1));
		int y1 = (int) (closestY + r1 * s * Math.sin(a1));
		int x2 = (int) (closestX - r1 * s * Math.cos(a1));
		int y2 = (int) (closestY - r1 * s * Math.sin(a1));
		int x3 = (int) (closestX + r2 * s * Math.cos(a2));
		int y3 = (int) (closestY + r2 * s * Math.sin(a2));
		int x4 = (int) (closestX - r2 * s * Math.cos(a2));
		int y4 = (int) (closestY - r2 * s * Math.sin(a2));

		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.moveTo(x3, y3);
		path.lineTo(x4, y4);
		canvas.drawPath(path, stroke);

		Path temp = new Path();
		stroke.getFillPath(path, temp);
		RectF bounds = new RectF();
		temp.computeBounds(bounds, false);
		updateStrokeRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "LINE_GRID";
		super.save(prefs);
	}

	public void load(SharedPreferences prefs) {
		PREF_KEY = "LINE_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_GRID_SPACING = 10;
		super.load(prefs);
	}

}
