package com.dalvetec.infinitestudio.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import com.dalvetec.infinitestudio.image.eps.EPSUtils;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer>{

    private Object Point;
    private boolean start = true;
    private Point lastPoint = new Point(0, 0);
    public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<List<PathObject>>());

    /**
     * Base for one recorded drawing command; type holds one of the constants below and decides how
     * callers read getPoints().
     */
    private abstract class PathObject{
        public static final int CLOSE = 0;
        public static final int MOVE_TO = 1;
        public static final int LINE_TO = 2;
        public static final int QUAD_TO = 3;
        public static final int CUBIC_TO = 4;
        public static final int ARC = 5;
        public static final int OVAL = 6;
        public static final int RECT = 7;
        public static final int ROUND_RECT = 8;
        public int type;
        /**
         * Length per line segment used when flattening curves; smaller values give more segments.
         */
        protected float quality = 4;
        public abstract float[] getData();
        public abstract void transform(Matrix matrix);
        public abstract PathObject copy();
        public abstract String toSVG();
        /**
         * Returns null by default; callers treat null as an object to skip.
         */
        public List<Point> getPoints(){ return null; }
        public abstract void addToPath(final PathTracer path);
        /**
         * Returns null by default, meaning the object gives no line segments.
         */
        public LinkedList<Line> getLineSegments(Point start, Point last){ return null; }
        public void save(FileOutputStream fo) throws IOException {

        }
        public void toEPS(FileWriter writer) throws IOException { }

        public void save(FileWriter writer) throws IOException {

        }

    }

    private class Close extends PathObject{

        public Close(){
            type = CLOSE;
        }

        @Override
        public float[] getData() {
            return new float[]{ };
        }

        @Override
        public void transform(Matrix matrix) {

        }

        @Override
        public PathObject copy() {
            return new Close();
        }

        @Override
        public String toSVG() {
            return "Z";
        }

        @Override
        public void addToPath(final PathTracer path) {
            path.close();
        }

        @Override
        public LinkedList<Line> getLineSegments(Point start, Point last) {
            // Adds one line from the current point back to the subpath start.
            LinkedList<Line> lines = new LinkedList<>();

            lines.add(new Line(last, start));

            // Closing returns the cursor to the subpath start so the following object continues
            // from there.
            last.x = start.x;
            last.y = start.y;

            return lines;
        }

        @Override
        public void save(FileOutputStream fo) throws IOException {
            //type, 4 bytes
            fo.write(ByteBuffer.allocate(4).putInt(CLOSE).array());
        }

        @Override
        public void toEPS(FileWriter writer) throws IOException {
            writer.write("closepath");
            writer.write(System.getProperty("line.separator"));
        }

        @Override
        public void save(FileWriter writer) throws IOException {
            writer.write("V");
        }
    }

    private class LineTo extends PathObject{
        Point a;
        public LineTo(float x, float y){
            type = LINE_TO;
            a = new Point(x, y);
        }

        @Override
        public float[] getData() {
            return new float[]{a.x, a.y};
        }

        @Override
        public void transform(Matrix matrix) {
            float[] points = new float[]{a.x, a.y };
            matrix.mapPoints(points);
            a.x = points[0];
            a.y = points[1];
        }

        @Override
        public PathObject copy() {
            return new LineTo(a.x, a.y);
        }

        @Override
        public String toSVG() {
            return "L"+a.x+","+a.y;
        }

        @Override
        public List<Point> getPoints() {
            List<Point> points = new LinkedList<Point>();
            points.add(a);
            return points;
        }

        @Override
        public void addToPath(final PathTracer path) {
            path.lineTo(a.x, a.y);
        }

        @Override
        public LinkedList<Line> getLineSegments(Point start, Point last) {
            LinkedList<Line> lines = new LinkedList<>();

            lines.add(new Line(last, a));

            // The caller's last point is updated in place, so objects must be processed in path
            // order.
            last.x = a.x;
            last.y = a.y;

            return lines;
        }

        @Override
        public void save(FileOutputStream fo) throws IOException {
            //type, 4 bytes
            fo.write(ByteBuffer.allocate(4).putInt(LINE_TO).array());
            // Binary layout is a 4-byte big-endian type code followed by the point data written by
            // the point itself.
            a.save(fo);
        }

        @Override
        public void toEPS(FileWriter writer) throws IOException {
            // EPS y runs the other way, so each y goes through EPSUtils.flip while x is written
            // unchanged.
            writer.write(""+a.x+" "+EPSUtils.flip(a.y)+" "+"lineto");
            writer.write(System.getProperty("line.separator"));
        }

        @Override
        public void save(FileWriter writer) throws IOException {
            writer.write("L: "+a.x+" "+a.y);
        }
    }

    private class CubicTo extends PathObject{
        Point a;
        Point b;
        Point c;
        public CubicTo(float x1, float y1, float x2, float y2, float x3, float y3){
            type = CUBIC_TO;
            a = new Point(x1, y1);
            b = new Point(x2, y2);
            c = new Point(x3, y3);
        }

        @Override
        public float[] getData() {
            return new float[]{a.x, a.y, b.x, b.y, c.x, c.y};
        }

        @Override
        public void transform(Matrix matrix) {
            float[] points = new float[]{a.x, a.y,
                    b.x, b.y,
                    c.x, c.y};
            matrix.mapPoints(points);
            a.x = points[0];
            a.y = points[1];
            b.x = points[2];
            b.y = points[3];
            c.x = points[4];
            c.y = points[5];
        }

        @Override
        public PathObject copy() {
            return new CubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
        }

        @Override
        public String toSVG() {
            return "C" + a.x +","+ a.y +","+
                    b.x + ","+ b.y+","+c.x+','+c.y;
        }

        @Override
        public List<Point> getPoints() {
            List<Point> points = new LinkedList<Point>();
            points.add(a);
            points.add(b);
            points.add(c);
            return points;
        }

        @Override
        public void addToPath(final PathTracer path) {
            path.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
        }

        @Override
        public LinkedList<Line> getLineSegments(Point start, Point last) {
            LinkedList<Line> lines = new LinkedList<>();

            CubicBezier curve = new CubicBezier(
                    last.x, last.y,
                    a.x, a.y,
                    b.x, b.y,
                    c.x, c.y
            );

            Line la = new Line(last, a);
            Line ab = new Line(a, b);
            Line bc = new Line(b, c);

            float mag = la.getLength() + ab.getLength() + bc.getLength();
            // Sample count scales with the control-polygon length (last-a, a-b, b-c), so with
            // quality 4 a polygon of total length 100 gives 25 segments; a polygon shorter than
            // quality gives 0 segments and no lines at all.
            int segments = (int) (mag / quality);

            // The first line starts at the caller's last point object itself, so the returned
            // lines share it and see the update to last below.
            Point l = last;
            // Samples t = i/segments for i < segments, so t = 1 is never reached and the final
            // line ends short of c; with 25 segments the last line stops at t = 0.96.
            for(int i = 0; i < segments; i++) {
                Point t = curve.getPointAtT((float) i / segments);
                lines.add(new Line(l, t));
                l = t;
            }

            // Moves the caller's cursor to the curve end, so the next object's segments start
            // where this one ends.
            last.x = c.x;
            last.y = c.y;

            return lines;
        }

        @Override
        public void save(FileOutputStream fo) throws IOException {
            //type, 4 bytes
            fo.write(ByteBuffer.allocate(4).putInt(CUBIC_TO).array());
            a.save(fo);
            b.save(fo);
            c.save(fo);
        }

        @Override
        public void toEPS(FileWriter writer) throws IOException {
            // Point order matches the curveto operands: two control points, then the end point.
            writer.write(""+a.x+" "+EPSUtils.flip(a.y)+" "+
                    b.x +" "+ EPSUtils.flip(b.y)+" "+
                    c.x+" "+EPSUtils.flip(c.y)+" "+"curveto");
            writer.write(System.getProperty("line.separator"));
        }

        @Override
        public void save(FileWriter writer) throws IOException {
            writer.write("C: "+a.x+" "+a.y+" "+
                    b.x +" "+ b.y+" "+
                    c.x+" "+c.y);
        }
    }

    private class Arc extends PathObject{
        RectF oval;
        float startAngle;
        float sweepAngle;
        public Arc(RectF oval, float startAngle, float sweepAngle){
            type = ARC;
            this.oval = oval;
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
        }

        @Override
        public float[] getData() {
            return new float[]{oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle};
        }

        @Override
        public void transform(Matrix matrix) {
            // The start and sweep angles are left unchanged by the matrix.
            float[] points = new float[]{oval.left, oval.top,
                    oval.right, oval.bottom };
            matrix.mapPoints(points);

            // Only the two opposite corners are mapped; under rotation or skew the stored
            // rectangle is the box of those two corners, not the mapped oval.
            oval.set(
                    points[0],
                    points[1],
                    points[2],
                    points[3]
            );
        }

        @Override
        public PathObject copy() {
            // A fresh RectF is built so the copy and the original do not share the oval.
            return new Arc(new RectF(
                    oval.left,
                    oval.top,
                    oval.right,
                    oval.bottom
            ), startAngle, sweepAngle);
        }

        @Override
        public String toSVG() {
            return null;
        }

        @Override
        public void addToPath(final PathTracer path) {
            path.addArc(oval, startAngle, sweepAngle);
        }
    }

    /**
     * Builds a new path where each line, quadratic and cubic is split into pieces no longer than
     * about length; this path is left unchanged.
     */
    public PathTracer cutUp(float length){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            Point lastPoint = null;
            for (List<PathObject> lp : parts) {
                for (PathObject p : lp) {
                    // Objects without points, including Close as written, are skipped here, so the
                    // CLOSE case below is only reached by a type that returns points.
                    List<Point> pts = p.getPoints();
                    if (pts == null) {
                        continue;
                    }
                    switch (p.type) {
                        case PathObject.CLOSE:
                            temp.close();
                            lastPoint = null;
                            break;
                        case PathObject.MOVE_TO: {
                            Point first = pts.get(0);
                            temp.moveTo(first.x, first.y);
                            lastPoint = first;
                            break;
                        }
                        case PathObject.LINE_TO: {
                            Point first = pts.get(0);

                            // With no current point the segment starts at the origin.
                            if (lastPoint == null) {
                                lastPoint = new Point(0, 0);
                            }

                            Line line = new Line(lastPoint, first);
                            // Number of inner cut points; a 25-long line with length 10 gives 2
                            // cuts at t = 1/3 and 2/3, so 3 pieces.
                            int times = (int) (line.getLength() / length);

                            // Zero cuts means the segment is shorter than length and is copied
                            // whole.
                            if(times != 0) {
                                List<Float> ts = new LinkedList<>();
                                for (int i = 0; i < times; i++)
                                    ts.add((i + 1) / (float) (times + 1));

                                float fts[] = new float[ts.size()];
                                for (int i = 0; i < fts.length; i++)
                                    fts[i] = ts.get(i);

                                LinkedList<Line> cut = line.cut(fts);

                                for (Line l : cut)
                                    temp.lineTo(l.x2, l.y2);
                            }else{
                                temp.lineTo(first.x, first.y);
                            }

                            lastPoint = first;
                            break;
                        }
                        case PathObject.QUAD_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);

                            if (lastPoint == null) {
                                lastPoint = new Point(0, 0);
                            }

                            QuadraticBezier quad = new QuadraticBezier(
                                    lastPoint.x, lastPoint.y,
                                    first.x, first.y,
                                    second.x, second.y
                            );

                            // Curve length, not control-polygon length, decides how many pieces
                            // are made.
                            int times = (int) (quad.getLength() / length);

                            if(times != 0) {
                                List<Float> ts = new LinkedList<>();
                                for (int i = 0; i < times; i++)
                                    ts.add((i + 1) / (float) (times + 1));

                                float fts[] = new float[ts.size()];
                                for (int i = 0; i < fts.length; i++)
                                    fts[i] = ts.get(i);

                                LinkedList<QuadraticBezier> cut = quad.cut(fts);

                                for (QuadraticBezier l : cut)
                                    temp.quadTo(l.x2, l.y2, l.x3, l.y3);
                            }else{
                                temp.quadTo(first.x, first.y, second.x, second.y);
                            }

                            lastPoint = second;
                            break;
                        }
                        case PathObject.CUBIC_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            Point third = pts.get(2);

                            if (lastPoint == null) {
                                lastPoint = new Point(0, 0);
                            }

                            CubicBezier cubic = new CubicBezier(
                                    lastPoint.x, lastPoint.y,
                                    first.x, first.y,
                                    second.x, second.y,
                                    third.x, third.y
                            );

                            int times = (int) (cubic.getLength() / length);

                            if(times != 0) {
                                List<Float> ts = new LinkedList<>();
                                for (int i = 0; i < times; i++)
                                    ts.add((i + 1) / (float) (times + 1));

                                float fts[] = new float[ts.size()];
                                for (int i = 0; i < fts.length; i++)
                                    fts[i] = ts.get(i);

                                LinkedList<CubicBezier> cut = cubic.cut(fts);

                                for (CubicBezier l : cut)
                                    temp.cubicTo(l.x2, l.y2, l.x3, l.y3, l.x4, l.y4);
                            }else{
                                temp.cubicTo(first.x, first.y, second.x, second.y, third.x, third.y);
                            }

                            lastPoint = third;
                            break;
                        }
                    }
                }
            }

            return temp;
        }
    }

    /**
     * Changes the previous curve's last control point in place so it sits midway between its
     * earlier control point and the current curve's first control point.
     */
    public void smooth(){
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                PathObject lastObject = null;
                for (PathObject p : l) {
                    // Moves and lines do nothing here but still become lastObject, so a curve
                    // after a line is not adjusted.
                    List<Point> pts = p.getPoints();
                    if (pts != null) {
                        switch (p.type) {
                            case PathObject.MOVE_TO: {
                                Point first = pts.get(0);
                                break;
                            }
                            case PathObject.LINE_TO: {
                                Point first = pts.get(0);
                                break;
                            }
                            case PathObject.QUAD_TO: {
                                Point first = pts.get(0);
                                Point second = pts.get(1);

                                if(lastObject != null) {
                                    if (lastObject.type == PathObject.QUAD_TO) {
                                        List<Point> pts2 = lastObject.getPoints();
                                        if(pts2 != null) {
                                            Point a2 = pts2.get(0);
                                            Point b2 = pts2.get(1);

                                            // For a previous quadratic, its end point is moved to
                                            // the midpoint of its control point and the new first
                                            // control point.
                                            Line line = new Line(a2, first);

                                            Point center = line.getCenter();

                                            b2.x = center.x;
                                            b2.y = center.y;
                                        }
                                    } else if (lastObject.type == PathObject.CUBIC_TO) {
                                        List<Point> pts2 = lastObject.getPoints();
                                        if(pts2 != null) {
                                            Point a2 = pts2.get(0);
                                            Point b2 = pts2.get(1);
                                            Point c2 = pts2.get(2);

                                            // For a previous cubic, its end point is moved to the
                                            // midpoint of its second control point and the new
                                            // first control point.
                                            Line line = new Line(b2, first);

                                            Point center = line.getCenter();

                                            c2.x = center.x;
                                            c2.y = center.y;
                                        }
                                    }
                                }

                                break;
                            }
                            case PathObject.CUBIC_TO: {
                                Point first = pts.get(0);
                                Point second = pts.get(1);
                                Point third = pts.get(2);

                                if(lastObject != null) {
                                    if (lastObject.type == PathObject.QUAD_TO) {
                                        List<Point> pts2 = lastObject.getPoints();
                                        if(pts2 != null) {
                                            Point a2 = pts2.get(0);
                                            Point b2 = pts2.get(1);

                                            Line line = new Line(a2, first);

                                            Point center = line.getCenter();

                                            b2.x = center.x;
                                            b2.y = center.y;
                                        }
                                    } else if (lastObject.type == PathObject.CUBIC_TO) {
                                        List<Point> pts2 = lastObject.getPoints();
                                        if(pts2 != null) {
                                            Point a2 = pts2.get(0);
                                            Point b2 = pts2.get(1);
                                            Point c2 = pts2.get(2);

                                            Line line = new Line(b2, first);

                                            Point center = line.getCenter();

                                            c2.x = center.x;
                                            c2.y = center.y;
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                    // Set after every object, including ones with no points.
                    lastObject = p;
                }
            }
        }
    }

    /**
     * Builds a new path; where a point bends more than 2 units from the line through its
     * neighbours, two zero-length quadratics are added at that point before the segment.
     */
    public PathTracer replaceCornersWithCurves(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = new Point(0, 0);
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null) {
                        continue;
                    }
                    switch (p.type) {
                        case PathObject.CLOSE:
                            temp.close();
                            break;
                        case PathObject.MOVE_TO: {
                            Point first = pts.get(0);
                            temp.moveTo(first.x, first.y);
                            break;
                        }
                        case PathObject.LINE_TO: {
                            Point first = pts.get(0);

                            // Index of this point among the path's points; -1 when not found,
                            // which skips the corner check.
                            int i = getPointIndex(first);

                            if(i > -1) {
                                // Neighbours two and one positions back; either may be null near
                                // the start.
                                Point pa = getMoveablePoint(i - 2);
                                Point pb = getMoveablePoint(i - 1);

                                Line ab = null;

                                if(pa != null && pb != null)
                                    ab = new Line(pa, first);

                                // Distance of the middle point from the line from two back to the
                                // current point; above 2 counts as a corner.
                                if(ab != null && Line.distanceFromLine(ab, pb) > 2) {
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                }
                            }

                            // The original segment is always kept after any inserted curves.
                            temp.lineTo(first.x, first.y);

                            break;
                        }
                        case PathObject.QUAD_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);

                            int i = getPointIndex(first);

                            if(i > -1) {
                                Point pa = getMoveablePoint(i - 2);
                                Point pb = getMoveablePoint(i - 1);

                                Line ab = null;

                                if(pa != null && pb != null)
                                    ab = new Line(pa, first);

                                if(ab != null && Line.distanceFromLine(ab, pb) > 2) {
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                }
                            }

                            temp.quadTo(first.x, first.y, second.x, second.y);
                            break;
                        }
                        case PathObject.CUBIC_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            Point third = pts.get(2);

                            int i = getPointIndex(first);

                            if(i > -1) {
                                Point pa = getMoveablePoint(i - 2);
                                Point pb = getMoveablePoint(i - 1);

                                Line ab = null;
                                if(pa != null && pb != null)
                                    ab = new Line(pa, first);

                                if(ab != null && Line.distanceFromLine(ab, pb) > 2) {
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                }
                            }


                            temp.cubicTo(first.x, first.y, second.x, second.y, third.x, third.y);
                            break;
                        }
                    }
                }
            }
            return temp;
        }
    }

    /**
     * Builds a new path in which every straight line becomes a cubic with control points at about
     * one and two thirds along it, so the shape stays the same.
     */
    public PathTracer replaceLinesWithCurves(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = null;
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null) {
                        continue;
                    }
                    switch (p.type) {
                        case PathObject.CLOSE:
                            temp.close();
                            lastPoint = null;
                            break;
                        case PathObject.MOVE_TO: {
                            Point first = pts.get(0);
                            temp.moveTo(first.x, first.y);
                            lastPoint = first;
                            break;
                        }
                        case PathObject.LINE_TO: {
                            Point first = pts.get(0);

                            // With no current point the line starts at the origin.
                            if(lastPoint == null){
                                lastPoint = new Point(0, 0);
                            }

                            Line line = new Line(lastPoint, first);
                            // Control points at t = 0.33 and 0.66; for a line from (0,0) to
                            // (100,0) they are (33,0) and (66,0).
                            Point second = line.getPointAtT(0.33f);
                            Point third = line.getPointAtT(0.66f);

                            temp.cubicTo(second.x, second.y, third.x, third.y, first.x, first.y);

                            lastPoint = first;
                            break;
                        }
                        case PathObject.QUAD_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            temp.quadTo(first.x, first.y, second.x, second.y);
                            lastPoint = second;
                            break;
                        }
                        case PathObject.CUBIC_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            Point third = pts.get(2);
                            temp.cubicTo(first.x, first.y, second.x, second.y, third.x, third.y);
                            lastPoint = third;
                            break;
                        }
                    }
                }
            }
            return temp;
        }
    }

    /**
     * Builds a new path with the same output as replaceLinesWithCurves: lines become cubics,
     * curves are copied.
     */
    public PathTracer removeUselessObjects(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = null;
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null) {
                        continue;
                    }
                    switch (p.type) {
                        case PathObject.CLOSE:
                            temp.close();
                            lastPoint = null;
                            break;
                        case PathObject.MOVE_TO: {
                            Point first = pts.get(0);
                            temp.moveTo(first.x, first.y);
                            lastPoint = first;
                            break;
                        }
                        case PathObject.LINE_TO: {
                            Point first = pts.get(0);

                            if(lastPoint == null){
                                lastPoint = new Point(0, 0);
                            }

                            Line line = new Line(lastPoint, first);
                            Point second = line.getPointAtT(0.33f);
                            Point third = line.getPointAtT(0.66f);

                            temp.cubicTo(second.x, second.y, third.x, third.y, first.x, first.y);

                            lastPoint = first;
                            break;
                        }
                        case PathObject.QUAD_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            temp.quadTo(first.x, first.y, second.x, second.y);
                            lastPoint = second;
                            break;
                        }
                        case PathObject.CUBIC_TO: {
                            Point first = pts.get(0);
                            Point second = pts.get(1);
                            Point third = pts.get(2);
                            temp.cubicTo(first.x, first.y, second.x, second.y, third.x, third.y);
                            lastPoint = third;
                            break;
                        }
                    }
                }
            }
            return temp;
        }
    }

    /**
     * Mean distance between the two paths sampled at the same fractions of their lengths; 0 means
     * the samples match.
     */
    public float compare(final PathTracer pb){
        PathMeasure pma = new PathMeasure(this, false);
        PathMeasure pmb = new PathMeasure(pb, false);

        float la = pma.getLength();
        float lb = pmb.getLength();

        float error = 0;
        int times = 0;

        // The step gives about 21 samples for i from 0 to 1, though float rounding can drop the
        // last one.
        float accuracy = 0.05f;
        float posA[] = new float[2];
        float posB[] = new float[2];

        for (float i = 0; i <= 1; i += accuracy) {
            // Positions are taken by fraction of each path's own length, so paths of different
            // length are compared point for point by progress.
            pma.getPosTan(i * la, posA, null);
            pmb.getPosTan(i * lb, posB, null);

            float d = UsefulMethods.dist(posA[0], posA[1], posB[0], posB[1]);
            error += d;
            times++;
        }

        // times is at least 1 because i = 0 is always sampled.
        return error / times;
    }

    /**
     * Joins the other path's segments onto this path's segment chain and replaces this path's
     * contents with the result.
     */
    public void concat(PathTracer p){
        List<PathSegment> segs = getPathSegments();
        List<PathSegment> oSegs = p.getPathSegments();
        PathSegmentChain chain = new PathSegmentChain(segs);
        PathSegmentChain oChain = new PathSegmentChain(oSegs);
        chain.concat(oChain);

        set(createPathFromSegments(chain.segs));
    }

    /**
     * Writes newpath, then every object's EPS commands in order.
     */
    public synchronized void toEPS(FileWriter writer) throws IOException {
        synchronized (parts) {
            writer.write("newpath");
            writer.write(System.getProperty("line.separator"));
            for (List<PathObject> paths : parts)
                for (PathObject p : paths)
                    p.toEPS(writer);
        }
    }

    /**
     * Text format framed by PATH and END-PATH lines, with one line per object in between.
     */
    public void save(FileWriter writer) throws IOException {
        synchronized (parts) {
            writer.write("PATH");
            writer.write(System.getProperty("line.separator"));

            for (List<PathObject> paths : parts) {
                for (PathObject p : paths) {
                    // Each object writes its own line text; the separator is added here after it.
                    p.save(writer);
                    writer.write(System.getProperty("line.separator"));
                }
            }

            writer.write("END-PATH");
            writer.write(System.getProperty("line.separator"));
        }
    }

    /**
     * Holds an intersection point and an optional parameter t, 0 by default.
     */
    public static class Intersection{
        public float t = 0;
        public Point point;
        List<PathSegment> aSegs;
        List<PathSegment> bSegs;

        public Intersection(Point p){
            point = p;
        }

        public Intersection(Point x, float t){
            point = x;
            this.t = t;
        }
    }

}
