package com.dalvetec.infinitestudio.geometry;

import java.util.LinkedList;
import java.util.List;

/**
 * Straight segment from (x1,y1) to (x2,y2); b is the y-intercept of the infinite line through it.
 */
public class Line {

    /**
     * m and b are set only by init. Assigning the public coordinates directly leaves them stale.
     */
    public float x1, y1, x2, y2, b;
    private float m;

    public Line(float x1, float y1, float x2, float y2){
        init(x1, y1, x2, y2);
    }

    public Line(Point a, Point b){
        init(a, b);
    }

    public void init(Point a, Point b){
        init(a.x, a.y, b.x, b.y);
    }

    public void init(float x1, float y1, float x2, float y2){
        this.x1=x1;
        this.y1=y1;
        this.x2=x2;
        this.y2=y2;
        // A vertical segment gives an infinite or NaN slope with no exception. getXfromY and
        // getYfromX test x1 == x2 before using it.
        m = (y2-y1)/(x2-x1);
        b = y1 - m*x1;
    }

    /**
     * Direction from the first point to the second, in radians from 0 up to 2*PI (callers such as
     * the size and colour buttons and the hue ring read it in that range).
     */
    public float getAngle(){
        float angle = (float) Math.atan2(y2-y1, x2-x1);
        // atan2 returns -PI..PI, and negatives are shifted up. Straight up on screen (dx 0, dy -1)
        // gives -PI/2, which becomes 3*PI/2.
        return angle < 0 ? angle + (float) (Math.PI * 2) : angle;
    }

    public float getLength(){
        return (float) Math.hypot(x2-x1, y2-y1);
    }

    public Point getCenter(){
        return getPointAtT(0.5f);
    }

    public Point getPointAtT(float t){
        return new Point(x1+(x2-x1)*t, y1+(y2-y1)*t);
    }

    /**
     * Point of the segment nearest to p (the projection, clamped to the ends).
     */
    public Point getClosestPoint(Point p){
        return getPointAtT(getClosestT(p));
    }

    /**
     * accuracy is ignored because the projection is exact; the signature matches CubicBezier.
     */
    public Point getClosestPoint(Point p, float accuracy){
        return getClosestPoint(p);
    }

    private float getClosestT(Point p){
        float dx = x2-x1, dy = y2-y1;
        float len2 = dx*dx+dy*dy;
        // A zero-length segment maps every point to its first point.
        if(len2 == 0)
            return 0;
        // Segment (0,0)-(10,0) with p = (15,3) projects to t = 1.5, which is clamped to 1, giving
        // (10,0).
        return Math.max(0, Math.min(1, ((p.x-x1)*dx+(p.y-y1)*dy)/len2));
    }

    /**
     * A vertical line gives its x for any y.
     */
    public float getXfromY(float y){
        if(x1 == x2)
            return x1;
        return (y-b)/m;
    }

    public float getYfromX(float x){
        // A vertical line gives its first y for any x.
        if(x1 == x2)
            return y1;
        return m*x+b;
    }

    /**
     * Crossing of the two infinite lines, or null when they are parallel.
     */
    public Point intersectsAt(Line l){
        // Cross product of the two directions. It is zero for parallel or coincident lines and
        // when either segment has no length.
        double d = (double)(x1-x2)*(l.y1-l.y2) - (double)(y1-y2)*(l.x1-l.x2);
        if(d == 0)
            return null;
        // Each line's own cross term. Doubles keep the products of large coordinates from losing
        // precision.
        double a = (double)x1*y2 - (double)y1*x2;
        double c = (double)l.x1*l.y2 - (double)l.y1*l.x2;
        return new Point((float)((a*(l.x1-l.x2) - (x1-x2)*c)/d), (float)((a*(l.y1-l.y2) - (y1-y2)*c)/d));
    }

    /**
     * Whether the two segments cross or touch. Computed in doubles so very long segments work.
     */
    public boolean intersectSegments(Line l){
        int o1 = orientation(x1, y1, x2, y2, l.x1, l.y1);
        int o2 = orientation(x1, y1, x2, y2, l.x2, l.y2);
        int o3 = orientation(l.x1, l.y1, l.x2, l.y2, x1, y1);
        int o4 = orientation(l.x1, l.y1, l.x2, l.y2, x2, y2);
        // General case: each segment's ends lie strictly on opposite sides of the other's line.
        if(o1 != o2 && o3 != o4)
            return true;
        // Collinear cases: the point is already on the line, so being inside the bounding box
        // means it is on the segment.
        return (o1 == 0 && onSegment(this, l.x1, l.y1)) || (o2 == 0 && onSegment(this, l.x2, l.y2))
                || (o3 == 0 && onSegment(l, x1, y1)) || (o4 == 0 && onSegment(l, x2, y2));
    }

    private static int orientation(double ax, double ay, double bx, double by, double cx, double cy){
        // 1 or -1 for a turn either way, 0 when the three points are collinear.
        return (int) Math.signum((bx-ax)*(cy-ay) - (by-ay)*(cx-ax));
    }

    private static boolean onSegment(Line l, float x, float y){
        return x >= Math.min(l.x1, l.x2) && x <= Math.max(l.x1, l.x2) && y >= Math.min(l.y1, l.y2) && y <= Math.max(l.y1, l.y2);
    }

    /**
     * Distance from p to the infinite line (to the first point when the line has no length).
     */
    public static float distanceFromLine(Line l, Point p){
        float len = l.getLength();
        if(len == 0)
            return (float) Math.hypot(p.x-l.x1, p.y-l.y1);
        // The cross product's magnitude divided by the base length is the perpendicular height.
        return Math.abs((l.x2-l.x1)*(l.y1-p.y) - (l.x1-p.x)*(l.y2-l.y1))/len;
    }

    /**
     * Splits at each t (each measured on the whole line, in increasing order); n ts give n+1
     * lines.
     */
    public LinkedList<Line> cut(float... ts){
        LinkedList<Line> segments = new LinkedList<Line>();
        // Consecutive pieces share their end points; ts outside 0..1 or out of order make pieces
        // overlap.
        Point last = new Point(x1, y1);
        for(float t : ts){
            Point p = getPointAtT(t);
            segments.add(new Line(last, p));
            last = p;
        }
        segments.add(new Line(last, new Point(x2, y2)));
        return segments;
    }

    public List<Line> cut(Point p){
        // Cuts once at p's projection, so there are always two lines, one possibly of zero length.
        return cut(getClosestT(p));
    }
}
