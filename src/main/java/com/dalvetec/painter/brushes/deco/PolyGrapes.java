/*
 * Gives the grape packer a fresh random star or polygon on each getPath call. It has three to
 * seven points and an inner radius between 25 and 50. It is built around the origin on the 50-unit
 * base that Grapes scales, then passed through a rotate, skew and scale matrix. Settings live
 * under POLY_GRAPES.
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

public class PolyGrapes extends Grapes {

	@Override
	public Brush copy() {
		Brush brush = new PolyGrapes();
		brush.load(PainterMain.prefs);
		return brush;
	}

	public PathTracer getPath(){
		// (int)(random*5 + 3) yields 3 to 7 points.
		int points = (int) (Math.random() * 5 + 3);
		// aster below 0.5 keeps innerR above 25; at 0 the inner and outer radii match, and the
		// star becomes a regular polygon with twice the points.
		float aster = (float) Math.random() * .5f;
		float spin = 0;
		float stretch = 1;
		float squash = 1;
		float skewX = 0;
		float skewY =0;
		float sweep = (float) (Math.PI * 2);
		int rotate = 0;
		int outerSmooth = 0;
		int innerSmooth = 0;

		final float max = sweep / points;
		final float outerR = 50;
		final float innerR = 50 * (1 - aster);
		final float innerStartAngle = max / 2 + spin;
		int x;
		int y;
		PathTracer temp = new PathTracer();

		x = (int)(outerR * Math.cos(0));
		y = (int)(outerR * Math.sin(0));

		if(outerSmooth == 0 && innerSmooth == 0){
			temp.moveTo(x, y);
			// Odd i place inner vertices halfway between outer ones, and even i place outer
			// vertices; i = 2*points lands back on angle 2π, the start. E.g. 4 points put outer
			// vertices at 0, 90, 180 and 270 degrees and inner ones at 45, 135, 225 and 315.
			for(int i = 1; i < points*2 + 1; i++){
				if(i%2 != 0){
					int xi = (int)(innerR * Math.cos((i/2) * max + innerStartAngle));
					int yi = (int)(innerR * Math.sin((i/2) * max + innerStartAngle));
					temp.lineTo(xi, yi);
				} else {
					int xo = (int)(outerR * Math.cos((i/2) * max));
					int yo = (int)(outerR * Math.sin((i/2) * max));
					temp.lineTo(xo, yo);
				}
			}
			temp.close();
		} else {
			// Rounded variant: each vertex is cut back by up to its smoothing radius along both
			// edges and joined with a quadratic curve through the vertex, linking the midpoints of
			// adjacent edges.
			List<Point> pts = new LinkedList<Point>();
			for(int i = 1; i < points*2 + 1; i++){
				if(i%2 != 0){
					int xi = (int)(innerR * Math.cos((i/2) * max + innerStartAngle));
					int yi = (int)(innerR * Math.sin((i/2) * max + innerStartAngle));
					pts.add(new Point(xi, yi));
				} else {
					int xo = (int)(outerR * Math.cos((i/2) * max));
					int yo = (int)(outerR * Math.sin((i/2) * max));
					pts.add(new Point(xo, yo));
				}
			}
			for(int i = 0; i < pts.size(); i++){
				float r;
				if(i%2 == 0) r = innerSmooth;
				else r = outerSmooth;
				Point point = pts.get(i);
				Point last;
				if(i == 0) last = pts.get(pts.size()-1);
				else last = pts.get(i-1);
				Point next;
				if(i == pts.size()-1) next = pts.get(0);
				else next = pts.get(i + 1);
				Line l1 = new Line(last, point);
				Point start = l1.getCenter();
				if(i == 0) temp.moveTo(start.x, start.y);
				float mg = l1.getLength() / 2 - r;
				if(mg < 0) mg = 0;
				float a1 = l1.getAngle();
				float ax = (float) (start.x + mg * Math.cos(a1));
				float ay = (float) (start.y + mg * Math.sin(a1));
				temp.lineTo(ax, ay);
				float bx = point.x;
				float by = point.y;
				Line l2 = new Line(next, point);
				Point end = l2.getCenter();
				float mag2 = l2.getLength() / 2 - r;
				if(mag2 < 0) mag2 = 0;
				float a2 = l2.getAngle();
				float cx = (float) (end.x + mag2 * Math.cos(a2));
				float cy = (float) (end.y + mag2 * Math.sin(a2));
				temp.quadTo(bx, by, cx, cy);
				temp.lineTo(end.x, end.y);
			}
			temp.close();
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(rotate);
		float skewMax;
		if(skewX > skewY) skewMax = skewX;
		else skewMax = skewY;
		// sd subtracts the larger of squash and stretch minus 1, so that factor becomes 1; e.g.
		// squash 1.5 and stretch 1 give sx 1 and sy 0.5 before the skew reduction.
		float sd = 1 - ((squash > stretch)?squash:stretch);
		float sx = squash + sd - skewMax/4;
		float sy = stretch + sd - skewMax/4;
		matrix.postSkew(skewX, skewY);
		matrix.postScale(sx, sy);
		temp.transform(matrix);
		return temp;
	}

	public void save(SharedPreferences prefs){
		PREF_KEY="POLY_GRAPES";
		super.save(prefs);
	}

	public void load(SharedPreferences prefs){
		PREF_KEY="POLY_GRAPES";
		super.load(prefs);
	}

}
