package com.dalvetec.infinitestudio.geometry;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.LinkedList;
import java.util.List;

/**
 * Cubic Bezier with endpoints (x1,y1), (x4,y4) and control points (x2,y2), (x3,y3).
 */
public class CubicBezier {

    public float x1, y1, x2, y2, x3, y3, x4, y4;

    public CubicBezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
        this.x1=x1;
        this.y1=y1;
        this.x2=x2;
        this.y2=y2;
        this.x3=x3;
        this.y3=y3;
        this.x4=x4;
        this.y4=y4;
    }

    public Point getPointAtT(float t){
        float u = 1 - t;
        // The Bernstein weights always sum to 1. At t = 0.5 they are 0.125, 0.375, 0.375, 0.125.
        float a = u*u*u, b = 3*u*u*t, c = 3*u*t*t, d = t*t*t;
        return new Point(a*x1 + b*x2 + c*x3 + d*x4, a*y1 + b*y2 + c*y3 + d*y4);
    }

    /**
     * Splits at each t (each measured on the whole curve, in increasing order) by de Casteljau;
     * n ts give n+1 curves.
     */
    public LinkedList<CubicBezier> cut(float... ts){
        LinkedList<CubicBezier> segments = new LinkedList<CubicBezier>();
        // Works on a copy so this curve is left unchanged.
        CubicBezier rest = new CubicBezier(x1, y1, x2, y2, x3, y3, x4, y4);
        float done = 0;
        for(float t : ts){
            // t on what is left of the curve
            float s = (t - done) / (1 - done);
            done = t;
            float ax = rest.x1+(rest.x2-rest.x1)*s, ay = rest.y1+(rest.y2-rest.y1)*s;
            float bx = rest.x2+(rest.x3-rest.x2)*s, by = rest.y2+(rest.y3-rest.y2)*s;
            float cx = rest.x3+(rest.x4-rest.x3)*s, cy = rest.y3+(rest.y4-rest.y3)*s;
            float abx = ax+(bx-ax)*s, aby = ay+(by-ay)*s;
            float bcx = bx+(cx-bx)*s, bcy = by+(cy-by)*s;
            float mx = abx+(bcx-abx)*s, my = aby+(bcy-aby)*s;
            // m is the curve point at the cut; the left piece takes a and ab as controls and the
            // right piece takes bc and c.
            segments.add(new CubicBezier(rest.x1, rest.y1, ax, ay, abx, aby, mx, my));
            rest = new CubicBezier(mx, my, bcx, bcy, cx, cy, rest.x4, rest.y4);
        }
        segments.add(rest);
        return segments;
    }

    /**
     * Cuts at the t nearest to p, found by sampling t about twice per unit of length.
     */
    public List<CubicBezier> cut(Point p){
        // The cast applies before the doubling. A length of 10.7 gives n = 20, so 21 samples; n is
        // at least 1.
        int n = Math.max(1, (int) getLength() * 2);
        float best = 0;
        float dist = -1;
        for(int i = 0; i <= n; i++){
            Point q = getPointAtT((float) i / n);
            float d = (float) Math.hypot(q.x - p.x, q.y - p.y);
            // On ties the earliest t is kept. best may be 0 or 1, which leaves one piece with no
            // length.
            if(dist == -1 || d < dist){
                best = (float) i / n;
                dist = d;
            }
        }
        return cut(best);
    }

    /**
     * Samples the curve every accuracy units of arc length and the end point; accuracy must be
     * positive.
     */
    public Point getClosestPoint(Point p, float accuracy){
        PathMeasure pm = new PathMeasure(getPath(), false);
        float length = pm.getLength();
        // Seeds with the end point because the loop stops before reaching the full length.
        Point result = new Point(x4, y4);
        float dist = (float) Math.hypot(x4 - p.x, y4 - p.y);
        float[] pos = new float[2];
        for(float i = 0; i < length; i += accuracy){
            pm.getPosTan(i, pos, null);
            float d = (float) Math.hypot(pos[0] - p.x, pos[1] - p.y);
            if(d < dist){
                result = new Point(pos[0], pos[1]);
                dist = d;
            }
        }
        return result;
    }

    public float getLength(){
        // A fresh Path and PathMeasure are built on every call.
        return new PathMeasure(getPath(), false).getLength();
    }

    private Path getPath(){
        Path path = new Path();
        path.moveTo(x1, y1);
        path.cubicTo(x2, y2, x3, y3, x4, y4);
        return path;
    }
}
