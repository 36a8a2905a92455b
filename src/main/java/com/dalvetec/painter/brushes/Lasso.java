/*
 * Builds a dashed lasso outline from touch points. onDown clears the old outline, each onMove
 * appends a point and rebuilds the whole smoothed path from every point through smooth, and draw
 * strokes it. The point list, path and paint are static, so there is one lasso at a time, and init
 * sets the dashed style.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;

import java.util.LinkedList;
import java.util.List;

public class Lasso {

    private static List<Point> points = new LinkedList<Point>();
    /**
     * Updated in place by smooth, so holders of this reference see each rebuilt outline.
     */
    public static PathTracer path = new PathTracer();

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public static void init() {

    	paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setShadowLayer(2, 0, 0, Color.DKGRAY);
        
        DashPathEffect effect = new DashPathEffect(new float[] { 5,5,5,5 }, 1);
    	paint.setPathEffect(effect);
        
        destroy();
    }
	
	public static void onDown(int x, int y) {

		destroy();
		path.moveTo(x, y);
		points.add(new Point(x,y));
	}
	
	public static void onMove(int x, int y) {

		points.add(new Point(x,y));
		smooth(points, path);
	}
	
	public static void onUp() {

	}
	
	public static void draw(Canvas canvas) {
		
		if (path != null) {
	    	canvas.drawPath(path, paint);
		}
	}
	
	public static void destroy(){
		// Recreates the tracer if the public field was set to null.
		if(path == null)
			path = new PathTracer();
		path.rewind();
		points.clear();
	}
	
    /**
     * Builds into a temporary tracer and copies it into path at the end; fewer than five points
     * map directly onto a line, quad or cubic.
     */
    public static void smooth(final List<Point> points, final PathTracer path) {
    	
        PathTracer temp = new PathTracer();
        Point p1, p2, p3;
        int s_size = points.size();
        
        if(s_size == 0)
        	return;
        
        Point p0 = points.get(0);
        temp.moveTo(p0.x, p0.y);
        
        if (s_size == 1) {
            path.set(temp);
        } else if (s_size == 2) {
            p1 = points.get(1);
            temp.lineTo(p1.x, p1.y);
            path.set(temp);
        } else if (s_size == 3) {
            p1 = points.get(1);
            p2 = points.get(2);
            temp.quadTo(p1.x, p1.y, p2.x, p2.y);
            path.set(temp);
        } else if (s_size == 4) {
            p1 = points.get(1);
            p2 = points.get(2);
            p3 = points.get(3);
            temp.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
            path.set(temp);
        } else {

        	// For 8 points cubics is 3 and rem is 0, giving one loop section plus the quadratic
        	// tail.
        	int cubics = (s_size + 1) / 3;
            int rem = (s_size + 1) % 3;

            int cubic_sections = cubics - 2;

            Point b;
            Point c;
            Point d;
            Point m;

            // Section i uses points 3i+1 and 3i+2 as controls and ends at the midpoint of points
            // 3i+2 and 3i+4, so each join lies between this section's last control and the next
            // section's first.
            for (int i = 0; i < cubic_sections; i++) {

                b = points.get(1 + (i * 3));
                c = points.get(2 + (i * 3));
                d = points.get(4 + (i * 3));

                m = new Line(c, d).getCenter();

                temp.cubicTo(b.x, b.y, c.x, c.y, m.x, m.y);
            }
            // With 5 points the loop is skipped: quads run through point 1 to the midpoint of
            // points 1 and 3, then through point 3 to point 4.
            if (rem == 0) {
                Point a = points.get(s_size - 4);
                b = points.get(s_size - 2);
                c = points.get(s_size - 1);
                m = new Line(a, b).getCenter();
                temp.quadTo(a.x, a.y, m.x, m.y);
                temp.quadTo(b.x, b.y, c.x, c.y);
            } else if (rem == 1) {
                Point a = points.get(s_size - 5);
                b = points.get(s_size - 4);
                c = points.get(s_size - 2);
                d = points.get(s_size - 1);
                m = new Line(b, c).getCenter();
                temp.cubicTo(a.x, a.y, b.x, b.y, m.x, m.y);
                temp.quadTo(c.x, c.y, d.x, d.y);
            } else if (rem == 2) {
                Point a = points.get(s_size - 6);
                b = points.get(s_size - 5);
                c = points.get(s_size - 3);
                d = points.get(s_size - 2);
                Point e = points.get(s_size - 1);
                m = new Line(b, c).getCenter();
                temp.cubicTo(a.x, a.y, b.x, b.y, m.x, m.y);
                temp.cubicTo(c.x, c.y, d.x, d.y, e.x, e.y);
            }

            path.set(temp);
        }
    }
    
}
