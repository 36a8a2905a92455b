/*
 * Draws a cross of two lines centred on the grid point nearest the touch. The arms grow with the
 * touch's offset from that point and with size, and alpha fades as the touch nears the point. This
 * class's own interval field, fixed at 20, sets the fade scale and arm length, while snapping uses
 * Grid's loaded spacing.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;

public class LineGrid extends Grid {

	private int interval = 20;

	@Override
	public Brush copy() {
		Brush brush = new LineGrid();
		brush.load(Main.prefs);
		return brush;
	}
	
	public void drawHead(Canvas canvas, float x, float y, float size,
			float angle, int color, boolean reset) {

		stroke.setColor(color);
		int x1 = getClosestX((int) x);
		int y1 = getClosestX((int) y);
		float ratio = (float) Math.max(Math.abs(x1 - x), Math.abs(y1 - y));
		stroke.setAlpha((int) (Color.alpha(color) * (ratio / interval)));
		Line l1 = new Line(x1, y1, x, y1);
		Line l2 = new Line(x1, y1, x1, y);
		float a, na, r, nr;
		a = l1.getAngle();
		r = l1.getLength();
		na = l2.getAngle();
		nr = l2.getLength();
		// Each arm reaches r*plen on both sides of the grid point: with size 1 and an offset of 3,
		// plen is 40 and each half-arm is 120 px.
		float plen = interval * 2 * size;
		int x2, y2, x3, y3, x4, y4;
		x2 = (int) (x1 + r * plen * Math.cos(a));
		y2 = (int) (y1 + r * plen * Math.sin(a));
		x3 = (int) (x1 - r * plen * Math.cos(a));
		y3 = (int) (y1 - r * plen * Math.sin(a));
		x4 = (int) (x1 + nr * plen * Math.cos(na));
		y4 = (int) (y1 + nr * plen * Math.sin(na));
		int x5 = (int) (x1 - nr * plen * Math.cos(na));
		int y5 = (int) (y1 - nr * plen * Math.sin(na));
		// Draw a cross through the closest grid point
		Path path = new Path();
		path.moveTo(x2, y2);
		path.lineTo(x3, y3);
		path.moveTo(x4, y4);
		path.lineTo(x5, y5);
		canvas.drawPath(path, stroke);

	}
	
	public void save(SharedPreferences prefs){
		PREF_KEY = "LINE_GRID";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		PREF_KEY = "LINE_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		DEFAULT_GRID_SPACING = 10;
		super.load(prefs);
	}

}
