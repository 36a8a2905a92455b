/*
 * Records a freehand lasso outline as touch points and draws it as a dashed grey path. onDown
 * clears any earlier outline through destroy and starts a new one at the finger. Each onMove
 * appends a point and calls smooth, which rebuilds the whole PathTracer from all the points and
 * replaces the path's contents. The point list and the path are static, so only one lasso exists
 * at a time.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.PathTracer;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class Lasso {

	private static List<Point> points = new LinkedList<Point>();

	public static PathTracer path = new PathTracer();

	private static Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);

	public Lasso(){
		
	}
	
	public static void init(){
		
		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(2, 0, 0, Color.DKGRAY);
		
		// Dashes of 5 on and 5 off, with a phase of 1.
		DashPathEffect e = new DashPathEffect(new float[] {5.0f,5.0f,5.0f,5.0f}, 1);
		paint.setPathEffect(e);
		
		// destroy also creates the path if it is null, so init leaves a usable, empty path.
		Lasso.destroy();
	}

	public static void onDown(int x,int y){
		
		Lasso.destroy();
		path.moveTo(x,y);
		points.add(new Point(x, y));

	}

	public static void onMove(int x,int y){
		
		points.add(new Point(x, y));
		
		// Smoothing starts again from every point on each move, so the work grows with the length
		// of the stroke.
		Lasso.smooth(points, path);

	}

	public static void onUp(){

	}

	public static void draw(Canvas canvas){
		if(path!=null)
			canvas.drawPath(path, paint);
		
	}

	public static void destroy(){
		
		if(path == null)
			path = new PathTracer();
		
		// rewind empties the path; points.clear drops the history so smoothing starts over.
		path.rewind();
		points.clear();
	}
	
	/**
	 * Builds the curve in a separate path and copies it into the given path only once it is
	 * complete. With an empty list the path is left as it was. Up to four points become a single
	 * line, quadratic or cubic, with the middle points as controls.
	 */
	public static void smooth(List<Point> points, PathTracer path){
		PathTracer temp =new PathTracer();
		int size = points.size();
		
		if(size==0);	
		else{

			Point p = points.get(0);
			temp.moveTo(p.x ,p.y);

			if(size == 1){
				path.set(temp);
			} else if(size == 2){
				p = points.get(1);
				temp.lineTo(p.x, p.y);

				path.set(temp);
			} else if(size == 3){
				p = points.get(1);
				Point c = points.get(2);
				temp.quadTo(p.x, p.y, c.x, c.y);

				path.set(temp);
			} else if(size == 4){
				p = points.get(1);
				Point c = points.get(2);
				Point d = points.get(3);
				temp.cubicTo(p.x, p.y, c.x, c.y, d.x, d.y);	

				path.set(temp);
			} else {

				// With more than four points, the loop adds s-2 cubics, each ending at the
				// midpoint between two later points. The tail then depends on r. For 10 points, s
				// is 3 and r is 2, so the loop runs once and ends at the midpoint of points 2 and
				// 4. The r == 2 tail then uses points 4, 5, 7, 8 and 9.
				int s = (size+1)/3;
				int r = (size+1)%3;

				p = null;
				Point b = null;
				Point c = null;
				for(int i = 0; i < s-2; i++){

					b = points.get(1+(i*3));
					c = points.get(2+(i*3));
					Point e = points.get(4+(i*3));
					Line l = new Line(c, e);
					Point ad = l.getCenter();	

					temp.cubicTo(b.x, b.y, c.x, c.y, ad.x, ad.y);

				}
				// For 5 points, s is 2 and r is 0, so the loop does not run. The path takes two
				// quads: one through point 1 to the midpoint of points 1 and 3, then one through
				// point 3 to point 4.
				if(r == 0){
					b = points.get(size-4);
					Point d = points.get(size-2);
					c = points.get(size-1);

					Line l = new Line(b, d);
					p = l.getCenter();
					temp.quadTo(b.x, b.y, p.x, p.y);
					temp.quadTo(d.x, d.y, c.x, c.y);
				} else if(r == 1){
					Point a = points.get(size-5);
					b = points.get(size-4);
					Point d = points.get(size-2);
					c = points.get(size-1);
					Line l = new Line(b, d);
					p = l.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, p.x, p.y);
					temp.quadTo(d.x, d.y, c.x, c.y);
				} else if(r == 2){
					Point a = points.get(size-6);
					b = points.get(size-5);
					p = points.get(size-3);
					c = points.get(size-2);
					Point d = points.get(size-1);
					Line l = new Line(b, p);
					Point ad = l.getCenter();
					temp.cubicTo(a.x, a.y, b.x, b.y, ad.x, ad.y);
					temp.cubicTo(p.x, p.y, c.x, c.y, d.x, d.y);	
				}
				path.set(temp);
			}
		}
	}
}
