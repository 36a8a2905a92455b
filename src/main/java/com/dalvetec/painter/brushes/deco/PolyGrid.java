/*
 * PolyGrid is a grid brush that stamps a randomized star-like polygon, and it stores its settings
 * under its own preference key. getPath picks a random point count and inset, then alternates
 * outer and inner vertices around the origin. It joins them either with straight segments or, when
 * a corner smoothing radius is nonzero, with quadratic curves that round each corner between edge
 * midpoints. A Matrix then rotates, skews and scales the result. save and load set PREF_KEY before
 * delegating, so ShapesGrid reads and writes this brush's keys.
 */
package com.dalvetec.painter.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Matrix;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

import java.util.LinkedList;
import java.util.List;

public class PolyGrid extends ShapesGrid {

	@Override
	public Brush copy() {
		Brush brush = new PolyGrid();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public PathTracer getPath() {

		// Math.random() is in [0,1), so the product lies in [3,8) and the cast truncates it to
		// between 3 and 7 outer points.
		int points = (int)(Math.random() * 5 + 3);
		// The inset is in [0, 0.5), so the inner radius set below falls in (25, 50].
		float inset = (float) Math.random() * .5f;
        float angle = 0;
		float scaleX = 1;
        float scaleY = 1;
        float skewX = 0;
        float skewY = 0;
        // Despite its name, radius holds a full turn of 2π radians rather than a length; dividing
        // it by points gives the angular step, e.g. about 1.2566 rad (72°) for 5 points.
        float radius = (float) Math.PI * 2;
        int innerCornerSmooth = 0;
        int cornerSmooth = 0;

		float angleOffset = radius / (float)points;

        float radiusO = 50;
        float radiusI = 50 * (1 - inset);

		// Each inner vertex lies halfway between two outer ones, half a step ahead of the outer
		// vertex with the same index.
		float innerAngle = angleOffset / 2 + angle;

		PathTracer temp = new PathTracer();

		// The angle is 0 here, so the path starts at the outer vertex (50, 0).
		int x = (int) ((radiusO) * Math.cos(radius * 0));
		int y = (int) ((radiusO) * Math.sin(radius * 0));

		if(cornerSmooth == 0 && innerCornerSmooth == 0){
			temp.moveTo(x, y);
			// i runs from 1 to 2·points: odd i places the inner vertex of step i/2 and even i
			// places the outer vertex of step i/2. With 5 points, i=10 lands on a full turn, back
			// at the start. Coordinates are truncated to ints.
			for(int i=1;i<points*2+1;i++){
				if(i%2!=0){
					int xi = (int) (radiusI*Math.cos(angleOffset * (i/2) + innerAngle));
					int yi = (int) (radiusI*Math.sin(angleOffset * (i/2) + innerAngle));
					temp.lineTo(xi, yi);
				}else{
					int xo = (int) (radiusO*Math.cos(angleOffset * (i/2)));
					int yo = (int) (radiusO*Math.sin(angleOffset * (i/2)));
					temp.lineTo(xo, yo);
				}
			}
			temp.close();
		}else{

			List<Point> pts = new LinkedList<Point>();

			// The vertex order matches the straight-line branch, so list index 0 is the first
			// inner vertex; that is why even indices use innerCornerSmooth below.
			for(int i=1;i<points*2+1;i++){
				if(i%2!=0){
					int xi = (int) (radiusI*Math.cos(angleOffset * (i/2) + innerAngle));
					int yi = (int) (radiusI*Math.sin(angleOffset * (i/2) + innerAngle));
					pts.add(new Point(xi, yi));
				}else{
					int xo = (int) (radiusO*Math.cos(angleOffset * (i/2)));
					int yo = (int) (radiusO*Math.sin(angleOffset * (i/2)));
					pts.add(new Point(xo, yo));
				}
			}

			for(int i=0;i<pts.size();i++){
				float r = i % 2 == 0 ? innerCornerSmooth : cornerSmooth;
				Point point = pts.get(i);
				// The neighbours wrap around, so the first and last vertices join and the outline
				// stays closed.
				Point last = i != 0 ? pts.get(i-1) : pts.get(pts.size()-1);
				Point next = i != pts.size()-1 ? pts.get(i+1) : pts.get(0);

				Line l1 = new Line(last, point);
				Point start = l1.getCenter();
				// The path begins at the midpoint of the edge that enters vertex 0.
				if(i==0)temp.moveTo(start.x, start.y);
				// mg is the distance from the edge midpoint to where the curve starts, half the
				// edge length minus r. It is clamped at 0 so a radius larger than half the edge
				// never runs past the midpoint.
				float mg = l1.getLength()/2 - r;
				if(mg < 0)mg = 0;
				float a1 = l1.getAngle();
				float ax = (float) (start.x + mg * Math.cos(a1));
				float ay = (float) (start.y + mg * Math.sin(a1));
				//Draw line from last edge center to corner localized
				temp.lineTo(ax, ay);

				float bx = point.x;
				float by = point.y;

				Line l2 = new Line(next, point);
				Point end = l2.getCenter();
				// The same clamp applies on the outgoing edge, which is built from next to point.
				float mag2 = l2.getLength()/2 - r;
				if(mag2 < 0)mag2 = 0;
				float a2 = l2.getAngle();
				float cx = (float) (end.x + mag2 * Math.cos(a2));
				float cy = (float) (end.y + mag2 * Math.sin(a2));
				//Draw quad from last edge center, to corner, to next edge center
				temp.quadTo(bx, by, cx, cy);
				//Draw line from the next edge center to next corner localized
				temp.lineTo(end.x, end.y);
			}

			temp.close();
		}

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);

        // With the defaults (scale 1, 1 and skew 0, 0), base = 0 and sx = sy = 1, so the shape
        // keeps its size. A larger skew shrinks both axes by skew/4.
        float skew = (skewX > skewY) ? skewX : skewY;
        float base = 1 - (scaleX > scaleY ? scaleX : scaleY);
        float sx = scaleX + base - skew / 4;
        float sy = scaleY + base - skew / 4;

        // The skew and the scale are post-concatenated, so they apply after the rotation set
        // above.
        matrix.postSkew(skewX, skewY);

        matrix.postScale(sx, sy);

        temp.transform(matrix);

        return temp;
	}

	@Override
	public void save(SharedPreferences prefs) {
		// PREF_KEY is assigned before super.save so that the inherited keys include this brush's
		// name.
		PREF_KEY = "POLY_GRID";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "POLY_GRID";
		// These fields are set before super.load so they are already in place when the parent load
		// runs.
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}
}
