/*
 * Records every drawing command given to an Android Path in parallel with the native path, so the
 * geometry can later be transformed, copied, replayed, saved as text, binary or SVG, and edited
 * point by point. Each overridden builder call first appends a command object to parts and then
 * forwards the same call to super, keeping the record and the native path in step. The record is a
 * list of sub-lists. moveTo and each closed shape open a new sub-list, and line, quad, cubic and
 * close commands extend the newest one. The start flag tracks whether a segment command has an
 * open sub-list to join. The parts list doubles as a lock, taken after the object's own monitor.
 * The point accessors hand out the live Point objects inside the commands, and reconstruct
 * rebuilds the native path after those points are edited.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import custom.utils.CubicBezier;
import custom.utils.Line;
import custom.utils.Point;
import custom.utils.QuadraticBezier;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordering under Comparable uses id alone, so two paths with equal ids compare as 0 whatever their
 * geometry.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

	/**
	 * One recorded command. type fixes the layout of getData: MOVE_TO and LINE_TO give x,y;
	 * QUAD_TO gives four values; CUBIC_TO six; ARC gives oval bounds plus start and sweep; OVAL
	 * and RECT give bounds plus a direction code; ROUND_RECT gives bounds, eight radii and a
	 * direction code; CLOSE gives nothing. The text writer and createPathFromString both depend on
	 * that order.
	 */
	private abstract static class PathObject {
		/**
		 * These numbers are written as the leading tag of each command in the text and binary
		 * output, so saved data only parses back while they keep these values.
		 */
		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;
		
		/**
		 * Set by each subclass constructor; the outer class switches on it instead of testing
		 * classes.
		 */
		public int type;
		
		public abstract float[] getData();
		public abstract void transform(Matrix matrix);
		public abstract PathObject copy();
		public abstract String toSVG();
		/**
		 * Returns null for commands with no editable points, so every caller checks for null
		 * before iterating.
		 */
		public List<Point> getPoints() {return null;}
		public abstract void addToPath(PathTracer path);
		/**
		 * start and last are cursors shared across a whole flattening pass: start holds the
		 * current sub-path origin and last the pen position. Implementations read last as the
		 * segment's beginning and update it in place. A null return means no lines.
		 */
		public LinkedList<Line> getLineSegments(Point start, Point last) {return null;}
		public void save(FileOutputStream fo) throws IOException{}
	}
	
	private static class MoveTo extends PathObject {

		/**
		 * The live point handed out by getPoints; changing its fields changes this command and,
		 * after reconstruct, the native path.
		 */
		Point a;
		
		public MoveTo(float x, float y) {
			type = MOVE_TO;
			a = new Point(x,y);
		}
		
		public float[] getData() {
			return new float[] {a.x, a.y};
		}
		
		/**
		 * Maps the point through the matrix in place, so translation applies, unlike the vector
		 * mapping used for radii.
		 */
		public void transform(Matrix matrix) {
			float[] points = new float[] {a.x, a.y};
			matrix.mapPoints(points);
			a.x = points[0];
			a.y = points[1];
		}
		
		public PathObject copy() {
			return new MoveTo(a.x, a.y);
		}
		
		public String toSVG() {
			return "M" + a.x + "," + a.y;
		}
		
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(a);
			return points;
		}
		
		public void addToPath(PathTracer path) {
			path.moveTo(a.x, a.y);
		}
		
		/**
		 * A move draws nothing, so it sets both cursors to its point and returns null; the caller
		 * then adds no list for it.
		 */
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			start.x = a.x;
			start.y = a.y;
			last.x = a.x;
			last.y = a.y;
			return null;
		}
	}
	
	private static class LineTo extends PathObject {
		Point a;
		
		public LineTo(float x, float y) {
			type = LINE_TO;
			a = new Point(x,y);
		}
		
		public float[] getData() {
			return new float[] {a.x,a.y};
		}
		
		public void transform(Matrix matrix) {
			float[] points = new float[] {a.x, a.y};
			matrix.mapPoints(points);
			a.x = points[0];
			a.y = points[1];
		}
		
		public PathObject copy() {
			return new LineTo(a.x, a.y);
		}
		
		public String toSVG() {
			return "L" + a.x + "," + a.y;
		}
		
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(a);
			return points;
		}
		
		public void addToPath(PathTracer path) {
			path.lineTo(a.x, a.y);
		}
		
		/**
		 * Emits the single line from the current pen position to a, then moves the pen to a.
		 */
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			LinkedList<Line> lines = new LinkedList<Line>();
			lines.add(new Line(last, a));
			last.x = a.x;
			last.y = a.y;
			return lines;
		}
	}
	
	private static class QuadTo extends PathObject {
		/**
		 * a is the control point and b the end point.
		 */
		Point a;
		Point b;
		
		public QuadTo(float x1, float y1, float x2, float y2) {
			type = QUAD_TO;
			a = new Point(x1, y1);
			b = new Point(x2, y2);
		}
		
		public float[] getData() {
			return new float[] {a.x, a.y, b.x, b.y};
		}
		
		public void transform(Matrix matrix) {
			float[] points = new float[] {a.x, a.y, b.x, b.y};
			matrix.mapPoints(points);
			a.x = points[0];
			a.y = points[1];
			b.x = points[2];
			b.y = points[3];
		}
		
		public PathObject copy() {
			return new QuadTo(a.x, a.y, b.x, b.y);
		}
		
		public String toSVG() {
			return "Q" + a.x + "," + a.y + "," + b.x + "," + b.y;
		}
		
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(a);
			points.add(b);
			return points;
		}
		
		public void addToPath(PathTracer path) {
			path.quadTo(a.x, a.y, b.x, b.y);
		}
		
		/**
		 * Flattens the curve from the current pen position. The step count is half the control
		 * polygon length, truncated. Example: last (0,0), a (30,40), b (60,0) gives 50 + 50 = 100,
		 * so 50 segments sampled at t = i/50 for i = 0 to 49. A polygon shorter than 2 units gives
		 * 0 steps and an empty list, which getLineSegments then skips.
		 */
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			LinkedList<Line> lines = new LinkedList<Line>();
			
			QuadraticBezier curve = new QuadraticBezier(last.x,last.y,a.x,a.y,b.x,b.y);
			Line la = new Line(last, a);
			Line ab = new Line(a,b);
			int segments = (int)((la.getLength() + ab.getLength())/2);
			Point l = last;
			
			for (int i = 0; i < segments; i++) {
				Point t = curve.getPointAtT((float)i/(float)segments);
				lines.add(new Line(l,t));
				l = t;
			}
			
			// The pen ends at the curve's end point b, not at the last sample.
			last.x = b.x;
			last.y = b.y;
			
			return lines;
		}
	}

	private static class CubicTo extends PathObject {
		/**
		 * a and b are control points, c is the end point.
		 */
		Point a;
		Point b;
		Point c;

		public CubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
			type = CUBIC_TO;
			a = new Point(x1,y1);
			b = new Point(x2,y2);
			c = new Point(x3,y3);
		}
		
		public float[] getData() {
			return new float[] {a.x, a.y, b.x, b.y, c.x, c.y};
		}
		
		public void transform(Matrix matrix) {
			float[] points = new float[] {a.x, a.y, b.x, b.y, c.x, c.y};
			matrix.mapPoints(points);
			a.x = points[0];
			a.y = points[1];
			b.x = points[2];
			b.y = points[3];
			c.x = points[4];
			c.y = points[5];
		}
		
		public PathObject copy() {
			return new CubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
		}
		
		public String toSVG() {
			return "C" + a.x + "," + a.y + "," + b.x + "," + b.y + "," + c.x + "," + c.y;
		}
		
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(a);
			points.add(b);
			points.add(c);
			return points;
		}
		
		public void addToPath(PathTracer path) {
			path.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
		}
		
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			LinkedList<Line> lines = new LinkedList<Line>();
			
			CubicBezier curve = new CubicBezier(last.x,last.y,a.x,a.y,b.x,b.y,c.x,c.y);
			Line la = new Line(last, a);
			Line ab = new Line(a,b);
			Line bc = new Line(b,c);
			// Same rule as the quadratic, over three polygon legs. Example: legs of 10, 20 and 10
			// give 40 / 2 = 20 samples.
			int segments = (int)((la.getLength() + ab.getLength() + bc.getLength())/2);
			Point l = last;
			
			for (int i = 0; i < segments; i++) {
				Point t = curve.getPointAtT((float)i/(float)segments);
				lines.add(new Line(l,t));
				l = t;
			}
			
			last.x = c.x;
			last.y = c.y;
			
			return lines;
		}
	}
	

	private static class Close extends PathObject {

		public Close() {
			type = CLOSE;
		}
		
		public float[] getData() {
			return new float[0];
		}
		
		public void transform(Matrix matrix) {
		}
		
		public PathObject copy() {
			return new Close();
		}
		
		public String toSVG() {
			return "Z";
		}
		
		public void addToPath(PathTracer path) {
			path.close();
		}
		
		/**
		 * Closing draws a line from the pen back to the sub-path origin and leaves the pen there.
		 */
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			LinkedList<Line> lines = new LinkedList<Line>();
			lines.add(new Line(last, start));
			last.x = start.x;
			last.y = start.y;
			return lines;
		}
		
		/**
		 * Writes the CLOSE tag as a 4-byte int in ByteBuffer's default big-endian order, with no
		 * payload.
		 */
		public void save(FileOutputStream fo) throws IOException {
			fo.write(ByteBuffer.allocate(4).putInt(CLOSE).array());
		}
	}
	
	private static class Arc extends PathObject {
		/**
		 * The RectF passed to the constructor is stored as is, so transform and any later change
		 * to that RectF by the caller affect each other.
		 */
		RectF oval;
		float startAngle;
		float sweepAngle;
		
		public Arc(RectF oval, float startAngle, float sweepAngle) {
			type = ARC;
			this.oval = oval;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}
		
		public float[] getData() {
			return new float[] {oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle};
		}
		
		/**
		 * Only the left-top and right-bottom corners are mapped, and the oval is rebuilt between
		 * them. The start and sweep angles are left unchanged.
		 */
		public void transform(Matrix matrix) {
			float[] points = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			matrix.mapPoints(points);
			oval.set(points[0], points[1], points[2], points[3]);
		}
		
		public PathObject copy() {
			return new Arc(new RectF(oval.left,oval.top,oval.right,oval.bottom), startAngle, sweepAngle);
		}
		
		public String toSVG() {
			// Its own path element of two elliptical arcs of half the sweep each, so a full turn
			// still draws; like addArc, a sweep past 360 degrees draws the whole oval.
			float rx = oval.width() / 2f, ry = oval.height() / 2f, sweep = Math.max(-360, Math.min(360, sweepAngle));
			String d = "";
			// Three points at the start, middle and end angles, joined by two arcs. Example: oval
			// 0,0,100,50 with start 0 and sweep 180 gives rx 50, ry 25 and centre (50,25), so it
			// moves to (100,25) and arcs through (50,50) to (0,25), with sweep-flag 1 because the
			// sweep is positive.
			for (int i = 0; i <= 2; i++) {
				double a = Math.toRadians(startAngle + sweep * i / 2f);
				d += (i == 0 ? "M" : " A" + rx + "," + ry + " 0 0," + (sweep > 0 ? 1 : 0) + " ")
						+ (oval.centerX() + rx * (float) Math.cos(a)) + "," + (oval.centerY() + ry * (float) Math.sin(a));
			}
			return "<path d=\"" + d + "\"/>\n";
		}
		
		public void addToPath(PathTracer path) {
			path.addArc(oval, startAngle, sweepAngle);
		}
	}
	
	private static class Oval extends PathObject {
		RectF oval;
		/**
		 * CW or CCW code from the outer class, kept only so it survives saving and parsing.
		 */
		float dir;
		
		public Oval(RectF oval, float dir) {
			type = OVAL;
			this.oval = oval;
			this.dir = dir;
		}
		
		public float[] getData() {
			return new float[] {oval.left,oval.top,oval.right,oval.bottom,dir};
		}
		
		public void transform(Matrix matrix) {
			float[] points = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			matrix.mapPoints(points);
			oval.set(points[0], points[1], points[2], points[3]);
		}
		
		public PathObject copy() {
			return new Oval(new RectF(oval.left,oval.top,oval.right,oval.bottom),dir);
		}
		
		public String toSVG() {
			// An ellipse element built from the centre and the half width and half height of the
			// bounds.
			return "<ellipse cx=\"" + oval.centerX() + "\" cy=\"" + oval.centerY() + "\" rx=\"" + oval.width()/2 + "\" ry=\"" + oval.height()/2 + "\"/>\n"; 
		}

		public void addToPath(PathTracer path) {
			path.addOval(oval, Direction.CCW);
		}
	}
	
	private static class Rect extends PathObject {
		RectF rect;
		float dir;
		
		public Rect(RectF rect, float dir) {
			type = RECT;
			this.rect = rect;
			this.dir = dir;
		}

		/**
		 * Builds its own RectF, so no caller's rectangle is shared.
		 */
		public Rect(float l, float t, float r, float b, float dir) {
			type = RECT;
			rect = new RectF(l,t,r,b);
			this.dir = dir;
		}
		
		public float[] getData() {
			return new float[] {rect.left,rect.top,rect.right,rect.bottom,dir};
		}
		
		public void transform(Matrix matrix) {
			float[] points = new float[] {rect.left, rect.top, rect.right, rect.bottom};
			matrix.mapPoints(points);
			rect.set(points[0], points[1], points[2], points[3]);
		}
		
		public PathObject copy() {
			return new Rect(new RectF(rect.left,rect.top,rect.right,rect.bottom),dir);
		}
		
		public String toSVG() {
			// A rect element from the top-left corner and the size of the rectangle.
			return "<rect x= \"" + rect.left + "\" y=\"" + rect.top + "\" width=\"" + rect.width() + "\" height=\"" + rect.height() + "\"/>\n";
		}
		
		public void addToPath(PathTracer path) {
			path.addRect(rect, Direction.CCW);
		}
	}
	
	private static class RoundRect extends PathObject {
		RectF rect;
		/**
		 * Eight floats, an (x, y) radius pair per corner; the array-taking constructor keeps the
		 * caller's array itself.
		 */
		float[] radii;
		float dir;
		
		public RoundRect(RectF rect, float[] radii, float dir) {
			type = ROUND_RECT;
			this.rect = rect;
			this.radii = radii;
			this.dir = dir;
		}
		
		/**
		 * Expands one corner radius pair into all four corners, so this form is recorded, saved
		 * and parsed exactly like the array form.
		 */
		public RoundRect(RectF rect, float rx, float ry, float dir) {
			type = ROUND_RECT;
			this.rect = rect;
			radii = new float[] {rx,ry,rx,ry,rx,ry,rx,ry};
			this.dir = dir;
		}
		
		public float[] getData() {
			return new float[] {rect.left, rect.top, rect.right, rect.bottom, radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7], dir};
		}

		/**
		 * The corners go through mapPoints and the radii pairs through mapVectors, so an offset in
		 * the matrix moves the rectangle but leaves the radii as they are.
		 */
		public void transform(Matrix matrix) {
			// Indexes 0 to 3 hold the two corners and 4 to 11 the four radius pairs; the counts 2
			// and 4 passed below are point counts, not float counts.
			float[] points = new float[] {rect.left, rect.top, rect.right, rect.bottom, radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]};
			matrix.mapPoints(points, 0, points, 0, 2);
			matrix.mapVectors(points, 4, points, 4, 4);
			rect.set(points[0], points[1], points[2], points[3]);
			radii[0] = points[4];
			radii[1] = points[5];
			radii[2] = points[6];
			radii[3] = points[7];
			radii[4] = points[8];
			radii[5] = points[9];
			radii[6] = points[10];
			radii[7] = points[11];
		}

		public PathObject copy() {
			return new RoundRect(new RectF(rect.left,rect.top,rect.right,rect.bottom),new float[] {radii[0],radii[1],radii[2],radii[3],radii[4],radii[5],radii[6],radii[7]},dir);
		}
		
		public String toSVG() {
			// Its own path element, clockwise from the top edge with one elliptical arc per corner;
			// radii holds an (x, y) pair per corner from the top-left, clockwise.
			return "<path d=\"M" + (rect.left + radii[0]) + "," + rect.top + " H" + (rect.right - radii[2])
					+ " A" + radii[2] + "," + radii[3] + " 0 0,1 " + rect.right + "," + (rect.top + radii[3]) + " V" + (rect.bottom - radii[5])
					+ " A" + radii[4] + "," + radii[5] + " 0 0,1 " + (rect.right - radii[4]) + "," + rect.bottom + " H" + (rect.left + radii[6])
					+ " A" + radii[6] + "," + radii[7] + " 0 0,1 " + rect.left + "," + (rect.bottom - radii[7]) + " V" + (rect.top + radii[1])
					+ " A" + radii[0] + "," + radii[1] + " 0 0,1 " + (rect.left + radii[0]) + "," + rect.top + " Z\"/>\n";
		}
		
		public void addToPath(PathTracer path) {
			path.addRoundRect(rect, radii, Direction.CCW);
		}
	}
	
	
	
	
	
	/**
	 * Only read by compareTo; it is 0 unless set from outside.
	 */
	public int id = 0;
	/**
	 * True when no sub-list is open for the next line, quad or cubic. Shapes, close, reset,
	 * rewind, set and addPath set it; moveTo and the segment commands clear it. It starts true, so
	 * the first segment on a fresh object opens a part at the origin.
	 */
	private boolean start = true;
	/**
	 * Public, and also the lock object; code that iterates or changes it from outside should hold
	 * the same lock.
	 */
	public List<List<PathObject>> parts;
	
	public PathTracer() {
		super();
		parts = new LinkedList<List<PathObject>>();
	}

	/**
	 * Float codes for Path.Direction, written in getData and compared back in
	 * createPathFromString.
	 */
	private static final float CW = 0;
	private static final float CCW = 1;
	
	/**
	 * Every shape becomes a part of its own holding one command. Setting start makes the next
	 * segment open a new part instead of extending the shape.
	 */
	public synchronized void addArc(RectF oval, float startAngle, float sweepAngle) {
		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new Arc(oval, startAngle, sweepAngle));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addArc(oval, startAngle, sweepAngle);
	}

	/**
	 * The circle is recorded as its bounding oval, so saving and parsing bring it back through
	 * addOval rather than addCircle.
	 */
	public synchronized void addCircle(float x, float y, float radius, Direction dir) {
		float d = 0;
		// Any direction other than CW is recorded as the CCW code.
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}

		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		RectF oval = new RectF(x-radius,y-radius,x+radius,y+radius);
		path.add(new Oval(oval, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addCircle(x, y, radius, dir);
	}

	/**
	 * Same pattern as addArc: one single-command part, start set, then the native call; the oval
	 * RectF is kept by reference.
	 */
	public synchronized void addOval(RectF oval, Direction dir) {
		float d = 0;
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}

		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new Oval(oval, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addOval(oval, dir);
	}

	public synchronized void addRect(RectF rect, Direction dir) {
		float d = 0;
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}

		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new Rect(rect, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addRect(rect, dir);
	}

	/**
	 * Uses the float constructor of Rect, so the record holds its own RectF.
	 */
	public synchronized void addRect(float left, float top, float right, float bottom, Direction dir) {
		float d = 0;
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}
		
		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new Rect(left,top,right,bottom, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addRect(left, top, right, bottom, dir);
	}

	/**
	 * The radii array is kept by reference, like the RectF.
	 */
	public synchronized void addRoundRect(RectF rect, float[] radii, Direction dir) {
		float d = 0;
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}

		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new RoundRect(rect, radii, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addRoundRect(rect, radii, dir);
	}

	/**
	 * The single rx, ry pair is expanded into eight radii, so the record matches the array
	 * overload.
	 */
	public synchronized void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
		float d = 0;
		if (dir.compareTo(Direction.CW) == 0) {
			d = CW;
		} else {
			d = CCW;
		}

		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new RoundRect(rect, rx, ry, d));
		synchronized (parts) {
			parts.add(path);
		}
		start = true;
		super.addRoundRect(rect,rx,ry,dir);
	}

	/**
	 * Always opens a new part, even when the newest part holds nothing but a move.
	 */
	public synchronized void moveTo(float x, float y) {
		List<PathObject> path = new LinkedList<PathTracer.PathObject>();
		path.add(new MoveTo(x,y));
		synchronized (parts) {
			parts.add(path);
		}
		start = false;
		super.moveTo(x, y);
	}

	/**
	 * Appends a line to the newest part. When no sub-list is open, it first starts a sub-path at
	 * the origin.
	 */
	public synchronized void lineTo(float x, float y) {
		synchronized (parts) {
			if (start) {
				List<PathObject> path = new LinkedList<PathTracer.PathObject>();
				path.add(new MoveTo(0,0));
				parts.add(path);
				this.moveTo(0, 0);
			}
		
			// Extends whichever part was added last, which may have been opened just above.
			if (!parts.isEmpty()) {
				List<PathObject> path = parts.get(parts.size()-1);
				path.add(new LineTo(x,y));
			}
			start = false;
			super.lineTo(x, y);
		}
	}

	public synchronized void quadTo(float x1, float y1, float x2, float y2) {
		synchronized (parts) {
			if (start) {
				List<PathObject> path = new LinkedList<PathTracer.PathObject>();
				path.add(new MoveTo(0,0));
				parts.add(path);
				this.moveTo(0, 0);
			}
			// No empty check here; this depends on the start branch or an earlier moveTo or
			// segment having created a part.
			List<PathObject> path = parts.get(parts.size()-1);
			path.add(new QuadTo(x1,y1,x2,y2));
			start = false;
			super.quadTo(x1, y1, x2, y2);
		}
	}
	
	public synchronized void cubicTo(float x1, float y1, float x2,
			float y2, float x3, float y3) {
		synchronized (parts) {
			if (start) {
				List<PathObject> path = new LinkedList<PathTracer.PathObject>();
				path.add(new MoveTo(0,0));
				parts.add(path);
				this.moveTo(0, 0);
			}
			List<PathObject> path = parts.get(parts.size()-1);
			path.add(new CubicTo(x1,y1,x2,y2,x3,y3));
			start = false;
			super.cubicTo(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * Does nothing when nothing is recorded; the native close is skipped too. Otherwise the Close
	 * joins the newest part, and start makes the next segment open a fresh part.
	 */
	public synchronized void close() {
		synchronized (parts) {
			if (!parts.isEmpty()) {
				List<PathObject> path = parts.get(parts.size()-1);
				path.add(new Close());
				start = true;			
				super.close();
			}
		}
	}

	/**
	 * Changes every recorded command in place, then the native path, so the two stay aligned.
	 */
	public synchronized void transform(Matrix matrix) {
		synchronized (parts) {
			for (List<PathObject> paths:parts) {
				for (PathObject path:paths) {
					path.transform(matrix);
				}
			}
			super.transform(matrix);
		}
	}
	
	/**
	 * Clears the record and resets start, so a segment after this opens a part at the origin.
	 */
	public synchronized void rewind() {
		synchronized (parts) {
			parts.clear();
			start = true;
			super.rewind();
		}
	}
	
	public synchronized void reset() {
		synchronized (parts) {
			parts.clear();
			start = true;
			super.reset();
		}
	}
	
	/**
	 * Leaves this path untouched. dst is emptied first, then gets a transformed copy of each
	 * command with the part boundaries kept. Locks are taken in the order this, parts, then dst
	 * through its own methods.
	 */
	public synchronized void transform(Matrix matrix, PathTracer dst) {
		synchronized (parts) {
			dst.rewind();
			
			for (List<PathObject> pathList:parts) {
				dst.parts.add(new LinkedList<PathTracer.PathObject>());
				for (PathObject path:pathList) {
					PathObject newPath = path.copy();
					newPath.transform(matrix);
					dst.parts.get(dst.parts.size()-1).add(newPath);
				}
			}
			
			super.transform(matrix, dst);
		}
	}
	
	/**
	 * Copies every command of the other path into one new part, so that path's part boundaries are
	 * merged. start is then set, so a following segment opens a new part.
	 */
	public synchronized void addPath(PathTracer paths) {
		synchronized (parts) {
			List<PathObject> path = new LinkedList<PathObject>();
			
			for (List<PathObject> pathList:paths.parts) {
				for (PathObject p:pathList) {
					path.add(p.copy());
				}
			}

			parts.add(path);
			start = true;
			super.addPath(paths);
		}
	}
	
	/**
	 * Replays only moves, lines, quads and cubics through this object's builders; closes and
	 * shapes are passed over. With concat true, moves are dropped, so the replayed segments
	 * continue from the current pen position.
	 */
	public synchronized void addToPath(PathTracer paths, boolean concat) {
		synchronized (parts) {
			for (List<PathObject> pathList:paths.parts) {
				for (PathObject p:pathList) {
					float[] d = p.getData();
					
					switch (p.type) {
					case PathObject.MOVE_TO:
						if (concat) {} else {
							moveTo(d[0],d[1]);
						}
						break;
					case PathObject.LINE_TO:
						lineTo(d[0],d[1]);
						break;
					case PathObject.QUAD_TO:
						quadTo(d[0],d[1],d[2],d[3]);
						break;
					case PathObject.CUBIC_TO:
						cubicTo(d[0],d[1],d[2],d[3],d[4],d[5]);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Joins another path with a straight line. It draws a line from this path's current end to the
	 * start of the other path's first part, then appends the other path's segments without their
	 * moves. start is cleared first, so lineTo extends the newest part instead of opening one at
	 * the origin.
	 */
	public synchronized void linearConcat(PathTracer path) {
		synchronized (parts) {
			if (!path.parts.isEmpty() && !path.parts.get(0).isEmpty()) {
				List<PathObject> p = path.parts.get(0);
				// getStart gives the origin when that first command is not a move, and null only
				// for an empty list, which the check above already rules out.
				Point s = getStart(p);
				start = false;
			
				if (s!= null) {
					lineTo(s.x,s.y);
					addToPath(path, true);
				}
			}
		}
	}
	
	public synchronized void cubicConcat(PathTracer path) {
		synchronized (parts) {
			if (!path.parts.isEmpty() && !parts.isEmpty()) {
				List<PathObject> parts = this.parts.get(this.parts.size()-1);
				int points = getPoints();
				Point p1 = getPoint(parts, points-1);
				Point p2 = getEnd(parts);
				Point p3 = getStart(path.parts.get(0));
				Point p4 = getPoint(path.parts.get(0),2);
			}
		}
	}
	
	/**
	 * Counts point slots across all parts: one each for a move, line and close, two for a quad and
	 * three for a cubic; shapes count 0. Example: moveTo, quadTo, close gives 4. The numbering
	 * matches getPoint's index, but not getMoveablePoint's, which gives closes no slot.
	 */
	public synchronized int getPoints() {
		synchronized (parts) {
			int points = 0;
			
			for (List<PathObject> l:parts) {
				for (PathObject p:l) {
					switch (p.type) {
					case PathObject.MOVE_TO:
						points++;
						break;
					case PathObject.LINE_TO:
						points++;
						break;
					case PathObject.QUAD_TO:
						points += 2;
						break;
					case PathObject.CUBIC_TO:
						points += 3;
						break;
					case PathObject.CLOSE:
						points++;
						break;
					}
				}
			}
			
			return points;
		}
	}
	
	/**
	 * index counts slots within this one part only, in getPoints order. A close slot resolves to
	 * the part's start. Example: [MoveTo(0,0), QuadTo(1,1,2,2)] with index 2 gives (2,2). It
	 * returns new Point objects, not the live ones, and null when the list is empty or the index
	 * is out of range.
	 */
	public synchronized Point getPoint(List<PathObject> paths, int index) {
		if (!paths.isEmpty()) {
			
			int i = 0;
			
			for (PathObject p:paths) {
				float[] d = p.getData();
			
				switch (p.type) {
				case PathObject.CLOSE:
					if (i==index) {
						return getStart(paths);
					}
					i++;
					break;
				case PathObject.MOVE_TO:
					if (i==index) {
						return new Point(d[0],d[1]);
					}
					i++;
					break;
				case PathObject.LINE_TO:
					if (i==index) {
						return new Point(d[0],d[1]);
					}
					i++;
					break;
				case PathObject.QUAD_TO:
					if (i==index) {
						return new Point(d[0],d[1]);
					} else {
						i++;
						if (i==index) {
							return new Point(d[2],d[3]);
						}
					}
					i++;
					break;
				case PathObject.CUBIC_TO:
					if (i==index) {
						return new Point(d[0],d[1]);
					} else {
						i++;
						if (i==index) {
							return new Point(d[2],d[3]);
						} else {
							i++;
							if (i==index) {
								return new Point(d[4],d[5]);
							}
						}
					}
					i++;
					break;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The first command's point if it is a move, otherwise the origin; null for an empty list. A
	 * shape part therefore reports (0,0).
	 */
	public Point getStart(List<PathObject> paths) {
		Point pt = null;
		
		if (!paths.isEmpty()) {
			PathObject p = paths.get(0);
			float[] d = p.getData();
			if (p.type == PathObject.MOVE_TO) {
				pt = new Point(d[0],d[1]);
			} else {
				pt = new Point(0,0);
			}
		}
		
		return pt;
	}
	
	/**
	 * End point of the part's last command, with a trailing close resolved to the part's start. A
	 * shape as the last command matches no case and gives null.
	 */
	public Point getEnd(List<PathObject> paths) {
		Point pt = null;
		
		if (!paths.isEmpty()) {
			PathObject p = paths.get(paths.size()-1);
			float[] d = p.getData();
			switch (p.type) {
			case PathObject.CLOSE:
				pt = getStart(paths);
				break;
			case PathObject.MOVE_TO:
				pt = new Point(d[0],d[1]);
				break;
			case PathObject.LINE_TO:
				pt = new Point(d[0],d[1]);
				break;
			case PathObject.QUAD_TO:
				pt = new Point(d[2],d[3]);
				break;
			case PathObject.CUBIC_TO:
				pt = new Point(d[4],d[5]);
				break;
			}
		}
		
		return pt;
	}
	
	/**
	 * The clip is truncated to whole numbers, and Region.setPath keeps only the part of the path
	 * inside it. The result is the integer bounds of that area, or an empty rectangle when the
	 * path lies outside the clip.
	 */
	public android.graphics.Rect computeBoundsByRegion(RectF clip) {
		Region region = new Region();
		region.set((int)clip.left, (int)clip.top, (int)clip.right, (int)clip.bottom);
		region.setPath(this,region);
		return region.getBounds();
	}
	
	/**
	 * Deep-copies every command of the other path, keeping its part boundaries, and copies its
	 * native path. Locks are taken on this, then parts, then the other path.
	 */
	public synchronized void set(PathTracer paths) {
		synchronized (parts) {
			synchronized (paths) {
			parts.clear();
			
			for (List<PathObject> pathList:paths.parts) {
				parts.add(new LinkedList<PathTracer.PathObject>());
				for (PathObject path:pathList) {
					parts.get(parts.size()-1).add(path.copy());
				}
			}
			
			start = true;
			super.set(paths);
			}
		}
	}

	public synchronized void save(BufferedWriter buf) throws IOException {
		synchronized (parts) {
			if (!parts.isEmpty()) {
				for (List<PathObject> pathList:parts) {
					for (PathObject path:pathList) {
						buf.write("@");
						buf.write(Integer.toString(path.type));
						for (Float data:path.getData()) {
							buf.write(":");
							buf.write(Float.toString(data));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same text format as save(BufferedWriter); it is the form createPathFromString reads back.
	 */
	public synchronized String toString() {
		synchronized (parts) {
			String s = "";
			for (List<PathObject> pathList:parts) {
				for (PathObject path:pathList) {
					s += "@";
					s += path.type;
					for (Float data:path.getData()) {
						s += ":" + data;
					}
				}
			}
		
			return s;
		}
	}
	
	/**
	 * Same output as the instance toString. It locks the class rather than pt or pt.parts.
	 */
	public static synchronized String toString(PathTracer pt) {
		String s = "";
		for (List<PathObject> pathList:pt.parts) {
			for (PathObject path:pathList) {
				s += "@";
				s += path.type;
				for (Float data:path.getData()) {
					s += ":" + data;
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Line-type commands share one <path d=...> element until a closed shape interrupts it. Arc
	 * and RoundRect are written as path elements of their own.
	 */
	public synchronized String toSVG() {
		synchronized (parts) {
		String s = "";
		// True while a path element's d attribute is open and collecting line-type commands.
		boolean pathing = false;
		for (List<PathObject> paths:parts) {
			for (PathObject p:paths) {
				switch (p.type) {
				case PathObject.CLOSE:
				case PathObject.CUBIC_TO:
				case PathObject.LINE_TO:
				case PathObject.MOVE_TO:
				case PathObject.QUAD_TO:
					if (!pathing) {
						pathing = true;
						s += "<path d=\"";
					} else {
						s += " ";
					}
					break;
				case PathObject.ARC:
				case PathObject.OVAL:
				case PathObject.RECT:
				case PathObject.ROUND_RECT:
					if (pathing) {
						pathing = false;
						s += "\"/>\n";
					}
				}
				// Each command adds its own text and a space. Shape commands produce complete
				// elements, and line-type ones add their letter and numbers to the open d
				// attribute.
				s += p.toSVG();
				s += " ";
			}
		}
		// Closes a d attribute left open by trailing line-type commands.
		if (pathing) {
			s += "\"/>\n";
		}
		s.trim();
		return s;
		}
	}
	
	
	public static PathTracer createPathFromString(String s) {
		PathTracer pt = new PathTracer();
		
		
		char[] cc = s.toCharArray();
		List<String> ss = new LinkedList<String>();

		int a = 0;
		int b = 0;
		boolean inQuotes = false;
		for (char c:cc) {
			// b counts characters consumed, so substring(a, b-1) stops before the separator and a
			// = b resumes just after it.
			b++;
			if (c == '"') {
				if (inQuotes) {
					inQuotes = false;
				} else {
					inQuotes = true;
				}
			} else if ((c == '@') && (inQuotes == false)) {
				ss.add(s.substring(a, b-1));
				a = b;
			}
		}
		
		// Keeps the text after the last separator, which may be empty.
		ss.add(s.substring(a, b));
		
		for (String str:ss) {
			if (str.length() == 0) {
			} else {
				cc = str.toCharArray();
				
				List<String> data = new LinkedList<String>();
				
				a = 0;
				b = 0;
				inQuotes = false;
				for (char c:cc) {
					b++;
					if (c == '"') {
						if (inQuotes) {
							inQuotes = false;
						} else {
							inQuotes = true;
						}
					} else if ((c == ':') && (inQuotes == false)) {
						data.add(str.substring(a, b-1));
						a = b;
					}
				}
				
				data.add(str.substring(a, b));
				
				// A close is the bare type "@0" with no data. Malformed numbers throw
				// NumberFormatException.
				if (str.length()>0) {
					// A type number with no case is ignored. Too few fields throw
					// IndexOutOfBoundsException from the list lookups.
					switch(Integer.parseInt(data.get(0))) {
					case PathObject.CLOSE:
						pt.close();
						break;
					case PathObject.CUBIC_TO:
						float x1c = Float.valueOf(data.get(1));
						float y1c = Float.valueOf(data.get(2));
						float x2c = Float.valueOf(data.get(3));
						float y2c = Float.valueOf(data.get(4));
						float x3c = Float.valueOf(data.get(5));
						float y3c = Float.valueOf(data.get(6));
						pt.cubicTo(x1c,y1c,x2c,y2c,x3c,y3c);
						break;
					case PathObject.LINE_TO:
						float xl = Float.valueOf(data.get(1));
						float yl = Float.valueOf(data.get(2));
						pt.lineTo(xl,yl);
						break;
					case PathObject.MOVE_TO:
						float xm = Float.valueOf(data.get(1));
						float ym = Float.valueOf(data.get(2));
						pt.moveTo(xm, ym);
						break;
					case PathObject.QUAD_TO:
						float x1q = Float.valueOf(data.get(1));
						float y1q = Float.valueOf(data.get(2));
						float x2q = Float.valueOf(data.get(3));
						float y2q = Float.valueOf(data.get(4));
						pt.quadTo(x1q,y1q,x2q,y2q);
						break;
					case PathObject.ARC:
						float al = Float.valueOf(data.get(1));
						float at = Float.valueOf(data.get(2));
						float ar = Float.valueOf(data.get(3));
						float ab = Float.valueOf(data.get(4));
						RectF oval = new RectF(al,at,ar,ab);
						float start = Float.valueOf(data.get(5));
						float sweep = Float.valueOf(data.get(6));
						pt.addArc(oval,start,sweep);
						break;
					case PathObject.OVAL:
						float ol = Float.valueOf(data.get(1));
						float ot = Float.valueOf(data.get(2));
						float or = Float.valueOf(data.get(3));
						float ob = Float.valueOf(data.get(4));
						RectF oval2 = new RectF(ol,ot,or,ob);
						float dir2 = Float.valueOf(data.get(5));
						Direction dir2a;
						// Only the exact CW code maps to clockwise; any other value becomes
						// counter-clockwise.
						if (dir2 == CW) {
							dir2a = Direction.CW;
						} else {
							dir2a = Direction.CCW;
						}
						pt.addOval(oval2, dir2a);
						break;
					case PathObject.RECT:
						float rl = Float.valueOf(data.get(1));
						float rt = Float.valueOf(data.get(2));
						float rr = Float.valueOf(data.get(3));
						float rb = Float.valueOf(data.get(4));
						RectF rect = new RectF(rl,rt,rr,rb);
						float dir3 = Float.valueOf(data.get(5));
						Direction dir3a;
						if (dir3 == CW) {
							dir3a = Direction.CW;
						} else {
							dir3a = Direction.CCW;
						}
						pt.addRect(rect, dir3a);
						break;
					case PathObject.ROUND_RECT:
						// Reads the four bounds, eight radii and the direction code: thirteen
						// values after the type.
						float rrl = Float.valueOf(data.get(1));
						float rrt = Float.valueOf(data.get(2));
						float rrr = Float.valueOf(data.get(3));
						float rrb = Float.valueOf(data.get(4));
						float r1 = Float.valueOf(data.get(5));
						float r2 = Float.valueOf(data.get(6));
						float r3 = Float.valueOf(data.get(7));
						float r4 = Float.valueOf(data.get(8));						
						float r5 = Float.valueOf(data.get(9));
						float r6 = Float.valueOf(data.get(10));
						float r7 = Float.valueOf(data.get(11));
						float r8 = Float.valueOf(data.get(12));
						RectF rect2 = new RectF(rrl,rrt,rrr,rrb);
						float dir4 = Float.valueOf(data.get(13));
						float[] radii = new float[8];
						radii[0] = r1;
						radii[1] = r2;
						radii[2] = r3;
						radii[3] = r4;
						radii[4] = r5;
						radii[5] = r6;
						radii[6] = r7;
						radii[7] = r8;
						Direction dir4a;
						if (dir4 == CW) {
							dir4a = Direction.CW;
						} else {
							dir4a = Direction.CCW;
						}
						pt.addRoundRect(rect2,radii,dir4a);
						break;
					}
				}
			}
		}
		
		return pt;
	}

	public int compareTo(PathTracer another) {
		return id - another.id;
	}
	
	/**
	 * Returns the live Point objects of moves, lines and curves in recorded order; shapes and
	 * closes add none. Editing them changes the record at once, but the native path only after
	 * reconstruct.
	 */
	public synchronized List<Point> getMoveablePoints() {
		synchronized (parts) {
		List<Point> points = new LinkedList<Point>();
		
		for (List<PathObject> pathList:parts) {
			for (PathObject path:pathList) {
				List<Point> pts = path.getPoints();
				if (pts != null) {
					for (Point p:pts) {
						points.add(p);
					}
				}
			}
		}
		
		return points;
		}
	}
	
	/**
	 * Rebuilds the native path from the record. Each part is replayed into its own temporary path,
	 * which addPath then merges into temp as one part. set copies temp back, so every original
	 * part stays one part.
	 */
	public synchronized void reconstruct() {
		synchronized (parts) {
			PathTracer temp = new PathTracer();
			
			for (List<PathObject> pathList:parts) {
				PathTracer p = new PathTracer();
				for (PathObject path:pathList) {
					path.addToPath(p);
				}
				temp.addPath(p);
			}
			
			set(temp);
		}
	}
	
	/**
	 * One pen and sub-path origin, both starting at the origin, are shared across all parts. Moves
	 * reset them and shapes neither draw lines nor move the pen. The result holds one list for
	 * each command that produced at least one line.
	 */
	public synchronized List<LinkedList<Line>> getLineSegments() {
		synchronized (parts) {
			List<LinkedList<Line>> lineList = new LinkedList<LinkedList<Line>>();
			
			Point start = new Point(0,0);
			Point last = new Point(0,0);
			
			if (!parts.isEmpty()) {
				for (List<PathObject> pathList:parts) {
					for (PathObject path:pathList) {
						LinkedList<Line> lines = path.getLineSegments(start, last);
						if ((lines != null) && (!lines.isEmpty())) {
							lineList.add(lines);
						}
					}
				}
			
				return lineList;
			} else {
				return lineList;
			}
		}
	}

	/**
	 * Writes big-endian ints: the part count, then for each part its command count followed by the
	 * bytes each command writes through PathObject.save, whose default writes nothing.
	 */
	public synchronized void save(FileOutputStream fo) throws IOException {
		synchronized (parts) {
			fo.write(ByteBuffer.allocate(4).putInt(parts.size()).array());
			for (List<PathObject> pathList:parts) {
				fo.write(ByteBuffer.allocate(4).putInt(pathList.size()).array());
				for (PathObject path:pathList) {
					path.save(fo);
				}
			}
		}
	}

	/**
	 * Draws editing guides. It marks the current end with a circle, draws curve handle lines and
	 * then the path itself, then dots every recorded point and rings the part's latest move point
	 * at each close. The handle lookups use indexes counted across all parts by getPointIndex and
	 * getMoveablePoint.
	 */
	public synchronized void drawSkeleton(Canvas canvas) {
		synchronized (parts) {
			Point end = getEndPoint(true);
			
			if (end != null) {
				canvas.drawCircle(end.x, end.y, 40, GuideLines.paint);
			}

			for (List<PathObject> l:parts) {
				for (PathObject p:l) {
					List<Point> pts = p.getPoints();

					if (pts != null) {
						switch (p.type) {
						case PathObject.MOVE_TO: {
							Point a = pts.get(0);
							break;
						}
						case PathObject.LINE_TO: {
							Point a = pts.get(0);
							
							break;
						}
						case PathObject.QUAD_TO: {
							Point a = pts.get(0);
							Point b = pts.get(1);
							// i is the global index of the control point a: i-2 and i-1 are the
							// two points before it, i+1 is the end point b, and i+2 the point
							// after b.
							int i = getPointIndex(a);
							
							if (i > -1) {
								Point pa = getMoveablePoint(i-2);
								Point pb = getMoveablePoint(i-1);
								Point pc = getMoveablePoint(i+1);
								Point pd = getMoveablePoint(i+2);
								Line ab = null;
								Line cd = null;
								
								if ((pa != null) && (pb != null)) {
									ab = new Line(pa,pb);
								}
								
								if ((pc != null) && (pd != null)) {
									cd = new Line(pc,pd);
								}
								
								if (ab != null) {
									// The incoming handle is drawn with GuideLines.paint when
									// Line.distanceFromLine puts a under 2 from the line through
									// the previous two points, and with snapPaint otherwise.
									if (Line.distanceFromLine(ab, a) < 2) {
										canvas.drawLine(pb.x, pb.y, a.x, a.y, GuideLines.paint);
									} else {
										canvas.drawLine(pb.x, pb.y, a.x, a.y, GuideLines.snapPaint);
									}
								} else if (pb != null) {
									canvas.drawLine(pb.x, pb.y, a.x, a.y, GuideLines.snapPaint);
								}
								
								if (cd != null) {
									// The outgoing handle uses the same test, against the line
									// from b to the next point.
									if (Line.distanceFromLine(cd, a) < 2) {
										canvas.drawLine(a.x, a.y, b.x, b.y, GuideLines.paint);
									} else {
										canvas.drawLine(a.x, a.y, b.x, b.y, GuideLines.snapPaint);
									}
								} else if (pc != null) {
									canvas.drawLine(a.x, a.y, b.x, b.y, GuideLines.snapPaint);
								}
							}
							
							break;
						}
						case PathObject.CUBIC_TO: {
							Point a = pts.get(0);
							Point b = pts.get(1);
							Point c = pts.get(2);
							int i = getPointIndex(a);
							
							if (i > -1) {
								Point pb = getMoveablePoint(i-1);
								canvas.drawLine(pb.x, pb.y, a.x, a.y, GuideLines.paint);
							}
							
							canvas.drawLine(b.x, b.y, c.x, c.y, GuideLines.paint);
							
							break;
						}
						}
					}
				}
			}
		}
		
		// Drawn between the two locked sections; the method's own monitor is still held.
		canvas.drawPath(this, GuideLines.paint);
		
		synchronized (parts) {
			for (List<PathObject> l:parts) {
				// Reset per part, so a close only rings a move point from its own part.
				Point lastMove = null;
				for (PathObject p:l) {
					List<Point> pts = p.getPoints();

					if (pts != null) {
						switch (p.type) {
						case PathObject.MOVE_TO:
							Point a = pts.get(0);
							canvas.drawCircle(a.x, a.y, 5, GuideLines.fill);
							lastMove = a;
							break;
						case PathObject.LINE_TO:
							a = pts.get(0);
							canvas.drawCircle(a.x, a.y, 5, GuideLines.fill);
							break;
						case PathObject.QUAD_TO:
							a = pts.get(0);
							Point b = pts.get(1);
							canvas.drawCircle(a.x, a.y, 5, GuideLines.fill);
							canvas.drawCircle(b.x, b.y, 5, GuideLines.fill);
							break;
						case PathObject.CUBIC_TO:
							a = pts.get(0);
							b = pts.get(1);
							Point c = pts.get(2);
							canvas.drawCircle(a.x, a.y, 5, GuideLines.fill);
							canvas.drawCircle(b.x, b.y, 5, GuideLines.fill);
							canvas.drawCircle(c.x, c.y, 5, GuideLines.fill);
							break;
						case PathObject.CLOSE:
							if (lastMove != null) {
								canvas.drawCircle(lastMove.x, lastMove.y, 20, GuideLines.paint);
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks only at the newest part; null when nothing is recorded.
	 */
	public synchronized Point getEndPoint(boolean includeClose) {
		synchronized (parts) {
			if (parts.isEmpty()) {
				return null;
			} else {
				return getEnd(parts.get(parts.size()-1), includeClose);
			}
		}
	}
	
	/**
	 * Example: [Move(0,0), Line(5,0), Close] gives (0,0) with includeClose true, through getStart,
	 * and (5,0) with false. A shape as the chosen command gives null.
	 */
	public Point getEnd(List<PathObject> paths, boolean includeClose) {
		Point pt = null;
		
		if (!paths.isEmpty()) {
			PathObject p = paths.get(paths.size()-1);
			if (!includeClose) {
				// step back over trailing closes
				int i = paths.size()-2;
				// Stops at the first command that is not a close, or when the list runs out; a
				// part made only of closes still ends on a Close and resolves through getStart.
				while ((p.type == PathObject.CLOSE) && (i >= 0)) {
					p = paths.get(i);
					i--;
				}
			}
			
			float[] d = p.getData();
			switch (p.type) {
			case PathObject.CLOSE:
				pt = getStart(paths);
				break;
			case PathObject.MOVE_TO:
				pt = new Point(d[0],d[1]);
				break;
			case PathObject.LINE_TO:
				pt = new Point(d[0],d[1]);
				break;
			case PathObject.QUAD_TO:
				pt = new Point(d[2],d[3]);
				break;
			case PathObject.CUBIC_TO:
				pt = new Point(d[4],d[5]);
				break;
			}
		}
		
		return pt;
	}
	
	/**
	 * Reports the start of the newest part, not of the first one.
	 */
	public synchronized Point getStartPoint() {
		synchronized (parts) {
			if (parts.isEmpty()) {
				return null;
			} else {
				return getStart(parts.get(parts.size()-1));
			}
		}
	}
	
	/**
	 * Counts in getMoveablePoints order and returns the live Point at that position; a negative or
	 * too-large index gives null.
	 */
	public synchronized Point getMoveablePoint(int target) {
		synchronized (parts) {

			List<Point> points = new LinkedList<Point>();
			
			int index = 0;
			for (List<PathObject> pathList:parts) {
				for (PathObject path:pathList) {
					List<Point> pts = path.getPoints();
					if (pts != null) {
						for (Point point:pts) {
							if (index == target) {
								return point;
							} else {
								index++;
							}
						}
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Matches by identity, so only a Point object taken from the record, such as one from
	 * getMoveablePoints, is found. An equal-valued copy such as one from getPoint gives -1.
	 */
	public synchronized int getPointIndex(Point target) {
		synchronized (parts) {

			List<Point> points = new LinkedList<Point>();
			
			int index = 0;
			for (List<PathObject> pathList:parts) {
				for (PathObject path:pathList) {
					List<Point> pts = path.getPoints();
					if (pts != null) {
						for (Point point:pts) {
							if (point == target) {
								return index;
							} else {
								index++;
							}
						}
					}
				}
			}
			return -1;
		}
	}
}
