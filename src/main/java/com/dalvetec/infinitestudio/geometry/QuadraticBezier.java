/*
 * Represents a quadratic Bézier curve by its start (x1,y1), control (x2,y2) and end (x3,y3), and
 * evaluates, draws, measures and splits it. Lengths and nearest-point searches build an Android
 * Path from the same three points and measure it with PathMeasure. Both cut methods rewrite this
 * curve's fields and return the curve itself as the last piece, so it does not keep its shape
 * after a cut. computeControlPoints reads no fields and solves for cubic spline control values.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.LinkedList;
import java.util.List;

public class QuadraticBezier {

    public float x1, y1, x2, y2, x3, y3;

    public QuadraticBezier(float x1, float y1, float x2, float y2, float x3, float y3){
        this.x1=x1;
        this.y1=y1;
        this.x2=x2;
        this.y2=y2;
        this.x3=x3;
        this.y3=y3;
    }

    /**
     * Expands (1-t)²P1 + 2t(1-t)P2 + t²P3 into powers of t, and the int cast truncates each
     * coordinate toward zero. For example, x1=0, x2=10, x3=0 and t=0.5 give 0.25·(-20) + 10 = 5.
     */
    public Point getPointAtT(float t){
        int x = (int)(Math.pow(t, 2) * (x1 - 2 * x2 + x3) - 2 * t *(x1 - x2) + x1);
        int y = (int)(Math.pow(t, 2) * (y1 - 2 * y2 + y3) - 2 * t * (y1 - y2) + y1);
        return new Point(x, y);
    }

    /**
     * Gives the control value that makes the curve pass through max at t=0.5, from 0.25·p0 + 0.5·c
     * + 0.25·p2 = max. For example, p0=0, p2=0 and max=5 give 10.
     */
    public static float getControlValueFromMaxValue(float p0, float p2, float max){
        return (-p0/2f) - (p2/2f) + (2*max);
    }

    public static Point getControlPointFromMaxPoint(Point p0, Point p, Point p2){
        float px = getControlValueFromMaxValue(p0.x, p2.x, p.x);
        float py = getControlValueFromMaxValue(p0.y, p2.y, p.y);
        return new Point(px, py);
    }

    /**
     * Splits by de Casteljau. Each t divides what is left after the previous cuts, so it is
     * relative to that remainder: cut(0.5f, 0.5f) yields pieces over the original t ranges 0–0.5,
     * 0.5–0.75 and 0.75–1.
     */
    public LinkedList<QuadraticBezier> cut(float... ts){
        LinkedList<QuadraticBezier> segments = new LinkedList<QuadraticBezier>();

        for(Float t : ts) {
            float siX1 = x1;
            float siY1 = y1;
            Point middleControl = getPointAtT(t);
            float siX3 = middleControl.x;
            float siY3 = middleControl.y;
            // The first piece's control point lies the fraction t of the way along the
            // start-to-control leg.
            float siX2 = x1+(x2-x1)*t;
            float siY2 = y1+(y2-y1)*t;
            segments.add(new QuadraticBezier(siX1, siY1, siX2, siY2, siX3, siY3));

            float sfX1 = siX3;
            float sfY1 = siY3;

            float sfX3 = x3;
            float sfY3 = y3;
            // The remainder's control point lies the fraction t of the way along the
            // control-to-end leg.
            float sfX2 = x2+(x3-x2)*t;
            float sfY2 = y2+(y3-y2)*t;

            // This object becomes the right-hand remainder that the next t splits, and it is
            // appended last.
            x1 = sfX1;
            y1 = sfY1;
            x2 = sfX2;
            y2 = sfY2;
            x3 = sfX3;
            y3 = sfY3;
        }
        segments.add(this);

        return segments;

    }

    public void draw(Canvas canvas, Paint paint){
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);
        canvas.drawPath(path, paint);
    }

    /**
     * Samples a point every accuracy units of arc length, which must be positive for the loop to
     * end, then samples the exact end, and keeps the nearest. A zero-length curve returns its end
     * point.
     */
    public Point getClosestPoint(Point p, float accuracy) {
        Point result = null;
        float dist = -1;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        float[] pos = new float[2];
        for (float i = 0; i < length; i += accuracy) {
            pm.getPosTan(i, pos, null);
            float d = (float) Math.sqrt(Math.pow(pos[0] - p.x, 2) + Math.pow(pos[1] - p.y, 2));
            if (result == null) {
                result = new Point(pos[0], pos[1]);
                dist = d;
            } else if (d < dist) {
                result = new Point(pos[0], pos[1]);
                dist = d;
            }
        }
        pm.getPosTan(length, pos, null);
        float d = (float) Math.sqrt(Math.pow(pos[0] - p.x, 2) + Math.pow(pos[1] - p.y, 2));
        if (result == null) {
            result = new Point(pos[0], pos[1]);
            dist = d;
        } else if (d < dist) {
            result = new Point(pos[0], pos[1]);
            dist = d;
        }
        return result;
    }

    /**
     * Finds the arc length of the nearest sample at one-unit steps and divides it by the total
     * length to get a fraction from 0 to 1. It then splits there through cut(float...), which
     * rewrites this curve.
     */
    public List<QuadraticBezier> cut(Point p){
        float t = 0;
        float dist = -1;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        float[] pos = new float[2];
        for(float i = 0; i < length; i++){
            pm.getPosTan(i, pos, null);
            float d = (float) Math.sqrt(Math.pow(pos[0] - p.x, 2) + Math.pow(pos[1] - p.y, 2));
            if(t == 0){
                t = i;
                dist = d;
            }else if(d < dist){
                t = i;
                dist = d;
            }
        }
        pm.getPosTan(length, pos, null);
        float d = (float) Math.sqrt(Math.pow(pos[0] - p.x, 2) + Math.pow(pos[1] - p.y, 2));
        if(t == 0){
            t = length;
        }else if(d < dist){
            t = length;
        }
        t/=length;
        return cut(t);
    }

    /**
     * Solves the tridiagonal system for the first control values p1 of a smooth piecewise cubic
     * spline through the knot values K, one coordinate at a time, then derives the second control
     * values p2. It returns [p1, p2], each with K.length-1 entries, and needs at least two knots.
     * For example, K = {0,3,6} gives b1=6 and r1=24 after elimination, so p1 = {1,4} and p2 =
     * {2,5}.
     */
    public List<float[]> computeControlPoints(float[] K){
        int n = K.length-1;
        float[] p1 = new float[n];
        float[] p2 = new float[n];

        float[] a = new float[n];
        float[] b = new float[n];
        float[] c = new float[n];
        float[] r = new float[n];

        //left most segment
        a[0] = 0;
        b[0] = 2;
        c[0] = 1;
        // With the last row, this is the end condition of a zero second derivative.
        r[0] = K[0] + 2 * K[1];

        //internal segments
        for (int i = 1; i < n-1; i++){
            a[i] = 1;
            b[i] = 4;
            c[i] = 1;
            r[i] = 4 * K[i] + 2 * K[i+1];
        }

        //right segment
        a[n-1] = 2;
        b[n-1] = 7;
        c[n-1] = 0;
        r[n-1] = 8 * K[n-1] + K[n];

        //solves Ax=b with the Thomas algorithm
        for (int i = 1; i < n; i++)
        {
            float m = a[i]/b[i-1];
            b[i] = b[i] - m * c[i - 1];
            r[i] = r[i] - m * r[i-1];
        }

        p1[n-1] = r[n-1]/b[n-1];
        for (int i = n - 2; i >= 0; --i)
            p1[i] = (r[i] - c[i] * p1[i + 1]) / b[i];

        //we have p1, now compute p2
        for (int i=0;i<n-1;i++){
            // Keeps the first derivative continuous at knot i+1, which sits midway between p2[i]
            // and p1[i+1].
            p2[i] = 2*K[i+1]-p1[i+1];
        }

        // A zero second derivative at the last knot puts p2 midway between that knot and p1.
        p2[n-1] = (float) (0.5 * (K[n] + p1[n-1]));
        List<float[]> result = new LinkedList<float[]>();
        result.add(p1);
        result.add(p2);
        return result;
    }

    public float getLength(){
        PathMeasure pm = new PathMeasure(getPath(), false);
        return pm.getLength();
    }

    private PathTracer getPath(){
        PathTracer path = new PathTracer();
        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);
        return path;
    }
}
