/*
 * Gives Grapes a freshly randomised star polygon on every getPath call, so each accepted grape
 * gets its own shape. The outline alternates outer vertices at radius 50 with inner vertices
 * pulled in by a random amount. It then passes through an optional corner-rounding step and a
 * final skew and scale matrix.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Matrix;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class PolyGrapes extends Grapes {

	@Override
	public Brush copy() {
		Brush brush = new PolyGrapes();
		brush.load(Main.prefs);
		return brush;
	}
	
	public PathTracer getPath() {

			// The vertex count is 3 to 7 and aster is 0 to 0.5, so the inner radius falls between
			// 25 and 50. Near 0, the inner vertices sit on the outer circle and the outline
			// becomes a regular polygon with twice as many sides.
			int points = (int) (Math.random() * 5 + 3);
			float aster = (float) Math.random() * .5f;
			float spin = 0;
			float stretch = 1;
			float squash = 1;
			float skewX = 0, skewY = 0;
			float sweep = (float) (Math.PI * 2);
			int rotate = 0;
			
			int outerSmooth = 0;
			int innerSmooth = 0;
			sweep = sweep / points;
			float outerR = 50;
			float innerR = 50 * (1 - aster);
			float innerStartAngle = sweep / 2 + spin;
			PathTracer temp = new PathTracer();
			int x = (int) (outerR * Math.cos(0));
			int y = (int) (outerR * Math.sin(0));
			if(outerSmooth == 0 && innerSmooth == 0){
				temp.moveTo(x, y);
				int xo, yo, xi, yi;
				// Odd i places an inner vertex at (i/2)*sweep + sweep/2, using integer division;
				// even i places an outer one at (i/2)*sweep. With 4 points, i=1 sits at 45 degrees
				// and i=8 returns to 360.
				for (int i = 1; i < points * 2 + 1; i++) {
					// Inner:
					if (i % 2 != 0) {
						xi = (int) (innerR * Math.cos(i / 2 * sweep
								+ innerStartAngle));
						yi = (int) (innerR * Math.sin(i / 2 * sweep
								+ innerStartAngle));
						temp.lineTo(xi, yi);
					} else {
						xo = (int) (outerR * Math.cos(i / 2 * sweep));
						yo = (int) (outerR * Math.sin(i / 2 * sweep));
						temp.lineTo(xo, yo);
					}
				}
				temp.close();
			}else{
				
				int i;
				int xo, yo, xi, yi;
				List<Point> pts = new LinkedList<Point>();
				// Get the points:
				for (i = 1; i < points * 2 + 1; i++) {
					// Inner:
					if (i % 2 != 0) {
						xi = (int) (innerR * Math.cos(i / 2 * sweep
								+ innerStartAngle));
						yi = (int) (innerR * Math.sin(i / 2 * sweep
								+ innerStartAngle));
						pts.add(new Point(xi, yi));
					} else {
						xo = (int) (outerR * Math.cos(i / 2 * sweep));
						yo = (int) (outerR * Math.sin(i / 2 * sweep));
						pts.add(new Point(xo, yo));
					}
				}
				float r;
				Point point, last, next, start, end;
				Line l1, l2;
				float bx, by;
				float cx, cy;
				float a1, a2;
				float mg, mag2;
				float ax, ay;
				for (i = 0; i < pts.size(); i++) {
					r = i % 2 == 0 ? innerSmooth : outerSmooth;
					point = pts.get(i);
					if (i == 0) {
						last = pts.get(pts.size() - 1);
					} else {
						last = pts.get(i - 1);
					}
					if (i == pts.size() - 1) {
						next = pts.get(0);
					} else {
						next = pts.get(i + 1);
					}
					// 1
					l1 = new Line(last, point);
					start = l1.getCenter();
					if(i == 0){
						temp.moveTo(start.x, start.y);
					}
					// Each edge stops r short of its corner, and a quadratic curve through the
					// vertex joins it to the next edge. mg and mag2 clamp at 0 when r exceeds half
					// an edge.
					mg = (l1.getLength() / 2) - r;
					if (mg < 0)
						mg = 0;
					a1 = l1.getAngle();
					ax = (float) (start.x + mg * Math.cos(a1));
					ay = (float) (start.y + mg * Math.sin(a1));
					temp.lineTo(ax, ay);
					// 2 - add the corner
					bx = point.x;
					by = point.y;
					l2 = new Line(next, point);
					end = l2.getCenter();
					mag2 = (l2.getLength() / 2) - r;
					if (mag2 < 0)
						mag2 = 0;
					a2 = l2.getAngle();
					cx = (float) (end.x + mag2 * Math.cos(a2));
					cy = (float) (end.y + mag2 * Math.sin(a2));
					//corner!
					temp.quadTo(bx, by, cx, cy);
					temp.lineTo(end.x, end.y);
				}
				temp.close();
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate);
			float skewMax = skewX > skewY ? skewX : skewY;
			// With these fixed values (no rotation or skew, squash and stretch 1), sd is 0 and sx
			// and sy are 1, so the matrix leaves the path unchanged.
			float sd = 1f - (squash > stretch ? squash : stretch);
			float sx = squash + sd - skewMax / 4;
			float sy = stretch + sd - skewMax / 4;
			matrix.postSkew(skewX, skewY);
			matrix.postScale(sx, sy);
			temp.transform(matrix);

		return temp;
	}

	public void save(SharedPreferences prefs){
		PREF_KEY = "POLY_GRAPES";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		PREF_KEY = "POLY_GRAPES";
		super.load(prefs);
	}

}
