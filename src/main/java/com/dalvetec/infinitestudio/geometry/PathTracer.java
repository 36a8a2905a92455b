package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.image.eps.EPSUtils;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a parallel record of every drawing call in parts alongside the native Path, so the
 * geometry can be read back, copied, transformed and saved; every override updates parts first and
 * then calls super so the two stay in step.
 * A Path that also keeps its segments in parts, one inner list per subpath, so points can be found
 * and edited by segment; reconstruct rebuilds the drawn path from that list after each edit.
 * Path equivalent that tracks the parts in a fully transformable manner.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

	/**
	 * Operation codes for booleanOp, whose switch matches the literal values 0 to 3, so these
	 * constants and those cases must change together. Each code picks which side labels
	 * testBooleanOp keeps: INTERSECT keeps the parts of both paths inside the other, UNION the
	 * parts outside, DIFFERENCE the parts of the first outside the second plus the parts of the
	 * second inside the first, and XOR joins the two one-way differences.
	 */
	public static final int UNION = 1;
	public static final int INTERSECT = 0;
	public static final int DIFFERENCE = 2;
	public static final int XOR = 3;

	private Object Point;
	/**
	 * Ordering key read by compareTo; every new tracer starts at 0, so tracers compare equal until
	 * a caller assigns ids.
	 */
	public int id = 0;
	/**
	 * True when the next segment has no current point: set at construction, after close(), reset(),
	 * rewind() and after any add* call, so lineTo, quadTo and cubicTo insert a MoveTo(0, 0) first.
	 */
	private boolean start = true;
	/**
	 * Pen position after the last recorded call, read through getPreviousPoint so the r* methods
	 * can store absolute coordinates. Every update assigns a new Point, so a Point already handed
	 * out keeps its values. reset, rewind and set leave it as it is.
	 */
	private Point lastPoint = new Point(0,0);
	/**
	 * Start of the current subpath, set by moveTo and rMoveTo; close copies it into lastPoint so
	 * relative calls after a close are measured from where the subpath began.
	 */
	private Point lastMove = new Point(0, 0);
	/**
	 * Each inner list is one subpath: moveTo, addPath and the add* shape methods start a new list,
	 * while line, curve and close calls append to the last list.
	 * Both the outer list and its iteration are guarded by locking parts itself; a
	 * synchronizedList only guards single calls, so every loop over it below sits inside
	 * synchronized(parts).
	 * The outer list is synchronized only for single calls. Iterating it still needs a lock on the
	 * list.
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<List<PathObject>>());

	/**
	 * One segment of the path. type holds one of the constants below and decides which branch the
	 * edit methods take; the point-based methods return null unless overridden, so callers must
	 * check for null.
	 * Each subclass holds one path command. The type constants double as the 4-byte tags written
	 * and read in the saved format, so their values must not change.
	 * Base for one recorded drawing command; type holds one of the constants below and decides how
	 * callers read getPoints().
	 * Base type for one recorded path command; the int constants are the tags that save writes
	 * first, as a 4-byte big-endian int, before the point data.
	 */
	private abstract class PathObject{
		/**
		 * The binary loader rebuilds only the tags CLOSE through CUBIC_TO and the PATH text
		 * constructor only M, L, Q, C and V lines, so shape objects with tags ARC to ROUND_RECT
		 * are carried only by the '@' text format.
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
		 * Assigned by each subclass constructor; the switches throughout PathTracer decide from it
		 * how to read getData() and getPoints(), so it must match the subclass.
		 */
		public int type;

		/**
		 * Shared by every segment instance.
		 * Length per line segment used when flattening curves; smaller values give more segments.
		 * Length in path units that each flattened chord should roughly cover in getLineSegments;
		 * a smaller value gives more segments.
		 */
		protected float quality = 4;

		public abstract void transform(Matrix matrix);
		public abstract float[] getData();
		public abstract void addToPath(PathTracer paths);
		public abstract PathObject copy();
		public abstract String toSVG();
		/**
		 * Overrides return a fresh list holding the object's own Point fields, so changing a
		 * returned point edits the segment in place; isConvertable, delete and getPointIndex rely
		 * on this by comparing points with ==. A null result marks objects with no editable
		 * points, here Close, Arc, Oval, Rect and RoundRect.
		 */
		public List<Point> getPoints() {
			return null;
		}
		/**
		 * Flattens the object into straight lines. start and last are shared in/out parameters:
		 * each override moves last to its own end point (MoveTo also moves start), so the next
		 * object continues from there. The base version returns null, which getLineSegments skips.
		 */
		public LinkedList<Line> getLineSegments(Point p, Point last) {
			return null;
		}
		/**
		 * Binary form used by save(FileOutputStream); the base version writes no bytes.
		 */
		public void save(FileOutputStream fo) throws IOException{}

		/**
		 * Writes the object's PostScript operator line; the base version writes nothing.
		 */
		public void toEPS(FileWriter writer) throws IOException {}

		/**
		 * One line of the PATH text block read back by the PathTracer(String, BufferedReader)
		 * constructor; the base version writes nothing, and save(FileWriter) still adds the line
		 * separator after it.
		 */
		public void save(FileWriter writer) throws IOException {
		}

	}

	/**
	 * Starts empty, with start set so the first lineTo, quadTo or cubicTo opens a subpath at (0,
	 * 0).
	 */
	public PathTracer(){

	}

	/**
	 * Rebuilds a path from the text block written by save(FileWriter), reading until a line
	 * starting with END-PATH or the end of the stream. Each recognised line is replayed through
	 * moveTo, lineTo, quadTo, cubicTo or close, so parts and the native path grow together.
	 */
	public PathTracer(String line, BufferedReader reader) throws IOException {
		String s;
		boolean done = false;
		while(!done) {
			s = reader.readLine();
			// A null line means the stream ended without END-PATH; what was read so far is kept.
			if(s == null || s.startsWith("END-PATH")) break;
			if(s.startsWith("M: ")) {
				// Splitting "M: 10.0 20.0" on the prefix gives ["", "10.0 20.0"], so index 1 holds
				// the numbers. This local array named parts hides the field parts inside the
				// block.
				String[] parts = s.split("M: ");
				if(parts.length > 1) {
					// Numbers are split on single spaces; a doubled space yields an empty token,
					// parseFloat then throws and the catch skips this line only.
					parts = parts[1].trim().split(" ");
					if(parts.length > 1) {
						String d1String = parts[0].trim();
						String d2String = parts[1].trim();
						try {
							float x = Float.parseFloat(d1String);
							float y = Float.parseFloat(d2String);
							moveTo(x, y);
						} catch (Exception e) {
							// continue goes on to the next line, so a malformed number drops one
							// command and reading carries on.
							continue;
						}
					}
				}
			} else if(s.startsWith("L: ")) {
				String[] parts = s.split("L: ");
				if(parts.length > 1) {
					parts = parts[1].trim().split(" ");
					if(parts.length > 1) {
						String d1String = parts[0].trim();
						String d2String = parts[1].trim();
						try {
							float x = Float.parseFloat(d1String);
							float y = Float.parseFloat(d2String);
							lineTo(x, y);
						} catch (Exception e) {
							continue;
						}
					}
				}
			} else if(s.startsWith("Q: ")) {
				String[] parts = s.split("Q: ");
				if(parts.length > 1) {
					parts = parts[1].trim().split(" ");
					// A quad line needs four numbers and a cubic line six; shorter lines are
					// ignored.
					if(parts.length > 3) {
						String d1String = parts[0].trim();
						String d2String = parts[1].trim();
						String d3String = parts[2].trim();
						String d4String = parts[3].trim();
						try {
							float x1 = Float.parseFloat(d1String);
							float y1 = Float.parseFloat(d2String);
							float x2 = Float.parseFloat(d3String);
							float y2 = Float.parseFloat(d4String);
							quadTo(x1, y1, x2, y2);
						} catch (Exception e) {
							continue;
						}
					}
				}
			} else if(s.startsWith("C: ")) {
				String[] parts = s.split("C: ");
				if(parts.length > 1) {
					parts = parts[1].trim().split(" ");
					if(parts.length > 5) {
						String d1String = parts[0].trim();
						String d2String = parts[1].trim();
						String d3String = parts[2].trim();
						String d4String = parts[3].trim();
						String d5String = parts[4].trim();
						String d6String = parts[5].trim();
						try {
							float x1 = Float.parseFloat(d1String);
							float y1 = Float.parseFloat(d2String);
							float x2 = Float.parseFloat(d3String);
							float y2 = Float.parseFloat(d4String);
							float x3 = Float.parseFloat(d5String);
							float y3 = Float.parseFloat(d6String);
							cubicTo(x1, y1, x2, y2, x3, y3);
						} catch (Exception e) {
							continue;
						}
					}
				}
			} else if(s.startsWith("V")) {
				close();
			}
		}
	}

	/**
	 * Each add* shape call stores one object in an inner list of its own and sets start, so a
	 * later lineTo does not continue from the shape but opens a new subpath at (0, 0).
	 */
	@Override
	public synchronized void addArc(RectF oval, float startAngle, float sweepAngle) {
		List<PathObject> path = new LinkedList<PathObject>();
		// Arc keeps this RectF object rather than a copy, and its transform later changes it in
		// place.
		path.add(new Arc(oval, startAngle, sweepAngle));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addArc(oval, startAngle, sweepAngle);
	}

	/**
	 * Directions are stored as floats so they fit the float[] from getData; createPathFromString
	 * turns 0 back into CW and any other value into CCW.
	 */
	private static final float CCW = 1.0f;
	private static final float CW = 0.0f;
	/**
	 * Stored as an Oval over the circle's bounding square: centre (50, 50) with radius 10 gives
	 * RectF(40, 40, 60, 60).
	 */
	@Override
	public synchronized void addCircle(float x, float y, float radius, Direction dir) {
		float d;
		// The literal 0 here has the same value as CW.
		if (dir.compareTo(Direction.CW) == 0) {
			d = 0;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		RectF oval = new RectF(x-radius, y-radius, x+radius,y+radius);
		path.add(new Oval(oval, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addCircle(x, y, radius, dir);
	}

	/**
	 * Same recording pattern as addCircle; the direction flag goes into the object's data, while
	 * Oval.addToPath replays with Direction.CCW.
	 */
	@Override
	public synchronized void addOval(RectF oval, Direction dir) {
		float d;
		if (dir.compareTo(Direction.CW) == 0){
			d = CW;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Oval(oval, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addOval(oval, dir);
	}

	/**
	 * Rect keeps the caller's RectF, as Arc does.
	 */
	@Override
	public synchronized void addRect(RectF rect, Direction dir) {
		float d;
		if (dir.compareTo(Direction.CW) == 0){
			d = CW;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Rect(rect, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addRect(rect, dir);
	}

	/**
	 * This overload builds its own RectF from the four edges.
	 */
	@Override
	public synchronized void addRect(float left, float top, float right, float bottom, Direction dir) {
		float d;
		if (dir.compareTo(Direction.CW) == 0){
			d = CW;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Rect(left, top, right, bottom, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addRect(left, top, right, bottom, dir);
	}

	/**
	 * RoundRect keeps the radii array it is given, eight values as an (x, y) pair per corner.
	 */
	@Override
	public synchronized void addRoundRect(RectF rect, float[] radii, Direction dir) {
		float d;
		if (dir.compareTo(Direction.CW) == 0){
			d = CW;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new RoundRect(rect, radii, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addRoundRect(rect, radii, dir);
	}

	/**
	 * The single rx, ry pair is expanded into an eight-value radii array, the same for every
	 * corner.
	 */
	@Override
	public synchronized void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
		float d;
		if (dir.compareTo(Direction.CW) == 0){
			d = CW;
		} else {
			d = CCW;
		}
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new RoundRect(rect, rx, ry, d));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addRoundRect(rect, rx, ry, dir);
	}

	/**
	 * Each moveTo opens a new inner list, even when the previous list holds only a MoveTo, and
	 * clears start so the following segments append to that list.
	 */
	@Override
	public synchronized void moveTo(float x, float y) {
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new MoveTo(x, y));
		synchronized(parts) {
			parts.add(path);
		}
		start = false;
		// Both the pen position and the subpath start are set here, so close and the r* methods
		// know where they are.
		lastPoint = new Point(x, y);
		lastMove = new Point(x, y);
		super.moveTo(x, y);
	}

	/**
	 * Appends a LineTo to the last inner list; the monitor on parts is held across the check of
	 * start, the append and the native call, so another thread's call cannot slip in between.
	 */
	@Override
	public synchronized void lineTo(float x, float y) {
		synchronized(parts) {
			// With no current point a subpath is opened at (0, 0) first, and moveTo is called as
			// well so lastMove and the native path also start there. Java monitors are reentrant,
			// so moveTo can take the parts lock again.
			if(start){
				List<PathObject> newPath = new LinkedList<PathObject>();
				newPath.add(new MoveTo(0, 0));
				parts.add(newPath);
				moveTo(0, 0);
			}
			// Guard for an empty list; once the start branch above has run the list has an entry.
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new LineTo(x, y));
			}
			start = false;
			lastPoint = new Point(x, y);
			super.lineTo(x, y);
		}
	}

	/**
	 * Same pattern as lineTo; lastPoint becomes the end point (x2, y2), not the control point.
	 */
	@Override
	public synchronized void quadTo(float x1, float y1, float x2, float y2) {
		synchronized(parts) {
			if(start) {
				List<PathObject> newPath = new LinkedList<PathObject>();
				newPath.add(new MoveTo(0, 0));
				parts.add(newPath);
				moveTo(0, 0);
			}
			List<PathObject> path = parts.get(parts.size() - 1);
			path.add(new QuadTo(x1, y1, x2, y2));
			start = false;
			lastPoint = new Point(x2, y2);
			super.quadTo(x1, y1, x2, y2);
		}
	}

	/**
	 * Same pattern as lineTo with two control points; lastPoint becomes (x3, y3).
	 */
	@Override
	public synchronized void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		synchronized(parts) {
			if(start){
				List<PathObject> newPath = new LinkedList<PathObject>();
				newPath.add(new MoveTo(0, 0));
				parts.add(newPath);
				moveTo(0, 0);
			}
			List<PathObject> path = parts.get(parts.size() - 1);
			path.add(new CubicTo(x1, y1, x2, y2, x3, y3));
			start = false;
			lastPoint = new Point(x3, y3);
			super.cubicTo(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * Only a non-empty path records and performs the close; on an empty path nothing happens, not
	 * even the native close.
	 */
	@Override
	public synchronized void close() {
		synchronized(parts) {
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new Close());
				// Setting start means the next lineTo, quadTo or cubicTo opens a fresh subpath at
				// (0, 0) rather than continuing from the closed one.
				start = true;
				lastPoint = new Point(lastMove.x, lastMove.y);
				super.close();
			}
		}
	}

	/**
	 * Relative move stored with absolute coordinates: with lastPoint (10, 20), rMoveTo(5, -5)
	 * stores MoveTo(15, 15), so transforms and exports never need the pen position.
	 */
	@Override
	public synchronized void rMoveTo(float x, float y) {
		Debugger.print("R MOVE TO");
		Point p = getPreviousPoint();
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new MoveTo(p.x + x, p.y + y));
		synchronized(parts) {
			parts.add(path);
		}
		start = false;
		lastPoint = new Point(p.x + x, p.y + y);
		lastMove = new Point(p.x + x, p.y + y);
		super.rMoveTo(x, y);
	}

	/**
	 * Stores the absolute end computed from lastPoint; unlike lineTo it does not check start, so
	 * no MoveTo(0, 0) is inserted.
	 */
	@Override
	public synchronized void rLineTo(float x, float y) {
		Debugger.print("R LINE TO");
		synchronized(parts) {
			Point p = getPreviousPoint();
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new LineTo(p.x + x, p.y + y));
			}
			start = false;
			lastPoint = new Point(p.x + x, p.y + y);
			super.rLineTo(x, y);
		}
	}

	/**
	 * Control and end are both offsets from the same previous point: from (10, 10), rQuadTo(5, 0,
	 * 10, 10) stores QuadTo(15, 10, 20, 20).
	 */
	@Override
	public synchronized void rQuadTo(float x1, float y1, float x2, float y2) {
		synchronized(parts) {
			Debugger.print("R QUAD TO");
			Point p = getPreviousPoint();
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new QuadTo(p.x + x1, p.y + y1, p.x + x2, p.y + y2));
			}
			start = false;
			lastPoint = new Point(p.x + x2, p.y + y2);
			super.rQuadTo(x1, y1, x2, y2);
		}
	}

	/**
	 * All three points are offsets from the pen position before the call, matching the native
	 * rCubicTo.
	 */
	@Override
	public synchronized void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		Debugger.print("R CUBIC TO");
		synchronized(parts) {
			Point p = getPreviousPoint();
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new CubicTo(p.x + x1, p.y + y1, p.x + x2, p.y + y2, p.x + x3, p.y + y3));
			}
			start = false;
			lastPoint = new Point(p.x + x3, p.y + y3);
			super.rCubicTo(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * Returns the stored Point itself; later calls replace it rather than change it.
	 */
	public synchronized Point getPreviousPoint(){
		return lastPoint;
	}

	/**
	 * Maps every recorded object in place first and then the native path, so both show the same
	 * transformed geometry.
	 */
	@Override
	public synchronized void transform(Matrix matrix) {
		synchronized(parts) {
			for(List<PathObject> paths : parts){
				for(PathObject path : paths){
					path.transform(matrix);
				}
			}
			super.transform(matrix);
		}
	}

	/** Clear any lines and curves from the path, but keep the fill type.
    This does NOT transfer ownership of the native path object. */
	@Override
	public synchronized void rewind() {
		// Clears the recorded objects along with the native path; lastPoint and lastMove keep
		// their old values.
		synchronized(parts) {
			parts.clear();
			start = true;
			super.rewind();
		}
	}

	/**
	 * Same as rewind for the recorded objects; the native reset also clears the fill type.
	 */
	@Override
	public synchronized void reset() {
		synchronized(parts) {
			parts.clear();
			start = true;
			super.reset();
		}
	}

	/**
	 * Writes a transformed copy into dst and leaves this path unchanged: dst is rewound, each
	 * object is copied and the copy transformed, then the native transform fills dst's native
	 * path. Each inner list of this path becomes one inner list of dst.
	 */
	public synchronized void transform(Matrix matrix, PathTracer dst) {
		synchronized(parts) {
			dst.rewind();
			for(List<PathObject> pathList : parts){
				dst.parts.add(new LinkedList<PathObject>());
				for(PathObject path : pathList){
					PathObject newPath = path.copy();
					newPath.transform(matrix);
					dst.parts.get(dst.parts.size() - 1).add(newPath);
				}
			}
			super.transform(matrix, dst);
		}
	}

	/**
	 * translate(5, 0) moves every recorded point and the native path 5 units to the right.
	 */
	public void translate(float dx, float dy){
		Matrix m = new Matrix();
		m.setTranslate(dx, dy);
		transform(m);
	}

	/**
	 * All subpaths of paths are copied into one new inner list, so that list can hold several
	 * MoveTo objects; reconstruct and reverse rely on this to turn each temporary tracer back into
	 * a single list. start is set, so a following lineTo opens its own subpath.
	 */
	public synchronized void addPath(PathTracer paths) {
		synchronized(parts) {
			List<PathObject> path = new LinkedList<PathObject>();
			for(List<PathObject> pathList : paths.parts){
				for(PathObject p : pathList){
					path.add(p.copy());
				}
			}
			parts.add(path);
			start = true;
			super.addPath(paths);
		}
	}

	/**
	 * Replays the objects of paths through this path's own moveTo, lineTo, quadTo and cubicTo, so
	 * they are appended to this path's lists. Close and shape objects are skipped. With concat
	 * set, MoveTo objects are dropped and the added segments continue from the current point.
	 */
	public synchronized void addToPath(PathTracer paths, boolean concat) {
		synchronized(parts) {
			for(List<PathObject> pathList : paths.parts){
				for(PathObject p : pathList){
					float[] d = p.getData();
					switch(p.type){
						case PathObject.MOVE_TO:
							// Without concat every MoveTo opens a new inner list here, as moveTo
							// always does.
							if(!concat) moveTo(d[0], d[1]);
							break;
						case PathObject.LINE_TO:
							lineTo(d[0], d[1]);
							break;
						case PathObject.QUAD_TO:
							quadTo(d[0], d[1], d[2], d[3]);
							break;
						case PathObject.CUBIC_TO:
							cubicTo(d[0], d[1], d[2], d[3], d[4], d[5]);
							break;
					}
				}
			}
		}
	}

	/**
	 * Joins path onto the end of this one: a straight line to the start of path's first subpath,
	 * then path's segments without their moves. start is cleared first so that lineTo draws from
	 * the current point instead of opening a subpath at (0, 0).
	 */
	public synchronized void linearConcat(PathTracer path){
		synchronized(parts) {
			if(!path.parts.isEmpty() && !path.parts.get(0).isEmpty()) {
				List<PathObject> p = path.parts.get(0);
				// getStart gives (0, 0) when the first object is not a MoveTo.
				Point s = getStart(p);
				start = false;
				if(s != null){
					lineTo(s.x, s.y);
					addToPath(path, true);
				}
			}
		}
	}

	public synchronized void cubicConcat(PathTracer path){
		synchronized(parts) {
			if(!path.parts.isEmpty() && !parts.isEmpty()) {
				// looks up the joining points of both paths; the results are not applied
				List<PathObject> lastPart = parts.get(parts.size() - 1);
				int size = getPoints();
				getPoint(lastPart, size - 1);
				getEnd(lastPart, true);
				getStart(path.parts.get(0));
				getPoint(path.parts.get(0), 2);
			}
		}
	}

	/**
	 * Counts points the way getPoint indexes them: one for a MoveTo, LineTo or Close, two for a
	 * QuadTo, three for a CubicTo, none for shapes; [M, L, Q, Z] gives 1 + 1 + 2 + 1 = 5.
	 * getMoveablePoints lists nothing for a Close, so the two numberings differ once a path is
	 * closed.
	 */
	public synchronized int getPoints(){
		synchronized(parts) {
			int size = 0;
			for(List<PathObject> l: parts){
				for(PathObject p : l){
					switch(p.type){
						case PathObject.MOVE_TO:
							size++;
							break;
						case PathObject.LINE_TO:
							size++;
							break;
						case PathObject.QUAD_TO:
							size+=2;
							break;
						case PathObject.CUBIC_TO:
							size+=3;
							break;
						case PathObject.CLOSE:
							size++;
							break;
					}
				}
			}
			return size;
		}
	}

	/**
	 * Finds the point at index within one inner list, counting as getPoints does; results are new
	 * Points, not the stored ones. For [M(0, 0), Q(5, 5, 10, 0)], index 1 is (5, 5) and index 2 is
	 * (10, 0). A Close resolves to the list's start, and an index past the end gives null.
	 */
	public synchronized Point getPoint(List<PathObject> paths, int index){
		if(!paths.isEmpty()) {
			int i = 0;
			for(PathObject p : paths){
				float[] d = p.getData();
				switch(p.type){
					case PathObject.MOVE_TO:
						if(i == index) return new Point(d[0], d[1]);
						i++;
						break;
					case PathObject.LINE_TO:
						if(i == index) return new Point(d[0], d[1]);
						i++;
						break;
					case PathObject.CUBIC_TO:
						if(i == index) return new Point(d[0], d[1]);
						i++;
						if(i == index) return new Point(d[2], d[3]);
						i++;
						if(i == index) return new Point(d[4], d[5]);
						i++;
						break;
					case PathObject.QUAD_TO:
						if(i == index) return new Point(d[0], d[1]);
						i++;
						if(i == index) return new Point(d[2], d[3]);
						i++;
						break;
					case PathObject.CLOSE:
						if(i == index) return getStart(paths);
						i++;
						break;
				}
			}
		}
		return null;
	}

	/**
	 * Start of one inner list: its first MoveTo's point, (0, 0) when the list begins with anything
	 * else, null when the list is empty. A new Point is returned each time.
	 */
	public Point getStart(List<PathObject> paths){
		if(!paths.isEmpty()) {
			PathObject p = paths.get(0);
			float[] d = p.getData();
			if(p.type == PathObject.MOVE_TO){
				return new Point(d[0], d[1]);
			} else {
				return new Point(0, 0);
			}
		}
		return null;
	}

	/**
	 * End of the last subpath only; getEnd decides how a trailing Close is treated.
	 */
	public synchronized Point getEndPoint(boolean includeClose){
		synchronized(parts) {
			if(!parts.isEmpty()){
				return getEnd(parts.get(parts.size() - 1), includeClose);
			}
			return null;
		}
	}

	/**
	 * Start of the last inner list, not the first, so it pairs with getEndPoint for the subpath
	 * being drawn.
	 */
	public synchronized Point getStartPoint(){
		synchronized(parts) {
			if(!parts.isEmpty()){
				return getStart(parts.get(parts.size() - 1));
			}
			return null;
		}
	}

	/**
	 * True when the last object of the last inner list is a Close; an empty path is not closed.
	 */
	public synchronized boolean isClosed(){
		synchronized(parts) {
			if(!parts.isEmpty()){
				List<PathObject> objects = parts.get(parts.size() - 1);
				PathObject lastObject = objects.get(objects.size() - 1);
				if(lastObject.type == PathObject.CLOSE){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Drops a trailing Close from the last subpath and rebuilds the native path with reconstruct,
	 * which also clears start. The path must not be empty: get on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized void unClose(){
		synchronized(parts){
			List<PathObject> objects = parts.get(parts.size() - 1);
			PathObject lastObject = objects.get(objects.size() - 1);
			if(lastObject.type == PathObject.CLOSE){
				objects.remove(objects.size() - 1);
			}
			reconstruct();
		}
	}

	/**
	 * End point of one inner list. With includeClose the last object decides and a Close resolves
	 * to the list's start; without it, trailing Close objects are stepped over. For [M(0, 0),
	 * L(10, 0), Z] that gives (0, 0) and (10, 0) respectively. A shape object at the end falls
	 * through the switch and gives null.
	 */
	public Point getEnd(List<PathObject> paths, boolean includeClose){
		if(!paths.isEmpty()) {
			int i;
			PathObject p = paths.get(paths.size() - 1);
			if(!includeClose){
				// go backwards until not Close
				i = paths.size() - 2;
				while(p.type == PathObject.CLOSE && i >= 0){
					p = paths.get(i--);
				}
			}
			float[] d = p.getData();
			switch(p.type){
				case PathObject.MOVE_TO:
					return new Point(d[0], d[1]);
				case PathObject.LINE_TO:
					return new Point(d[0], d[1]);
				case PathObject.QUAD_TO:
					return new Point(d[2], d[3]);
				case PathObject.CUBIC_TO:
					return new Point(d[4], d[5]);
				case PathObject.CLOSE:
					return getStart(paths);
			}
		}
		return null;
	}

	/**
	 * Pixel bounds of the native path inside clip_rect, computed by rasterising it into a Region;
	 * the clip edges are truncated to ints, so RectF(0.9, 0, 10.7, 5) clips to (0, 0, 10, 5). A
	 * path wholly outside the clip gives an empty Rect.
	 */
	public android.graphics.Rect computeBoundsByRegion(RectF clip_rect) {
		Region  region      = new Region();
		region.set(	(int)clip_rect.left,
					(int)clip_rect.top,
					(int)clip_rect.right,
					(int)clip_rect.bottom );

		region.setPath(this, region);
		return region.getBounds();
	}

	/**
	 * Deep copy: every object is copied, so later edits to paths do not reach this path, then the
	 * native path is copied with super.set. A null argument does nothing, and lastPoint, lastMove
	 * and start are not changed. The second lock is on paths itself, the monitor its synchronized
	 * methods use.
	 */
	public synchronized void set(PathTracer paths) {
		if(paths != null){
			synchronized(parts) {
				synchronized(paths) {
					this.parts.clear();
					for(List<PathObject> pathList : paths.parts){
						parts.add(new LinkedList<PathObject>());
						for(PathObject path : pathList){
							parts.get(parts.size() - 1).add(path.copy());
						}
					}
					super.set(paths);
				}
			}
		}
	}

	public static synchronized void save(Context context, PathTracer pt, String name) throws IOException{
		FileOutputStream fo = FileManager.getFileOutputStream(FileManager.getShapesPath()
				,name+(name.endsWith(".path")?"":".path"));
		FileWriter writer = new FileWriter(fo.getFD());
		BufferedWriter buf = new BufferedWriter(writer);
		if(!pt.parts.isEmpty()) {
			for(List<PathObject> p : pt.parts){
				for(PathObject path : p){
					buf.write("@");
					buf.write(Integer.toString(path.type));
					float[] data = path.getData();
					for(float d : data){
						buf.write(":");
						buf.write(Float.toString(d));

					}
				}
			}
			// Flushing and closing sit inside this block, so with an empty path nothing is
			// written.
			buf.flush();
			buf.close();
			writer.flush();
			writer.close();
			fo.flush();
			fo.close();
		}
	}

	/**
	 * Same '@' format as the static save, written into a writer the caller owns: nothing is
	 * flushed or closed here.
	 */
	public synchronized void save(BufferedWriter buf) throws IOException{
		synchronized(parts) {
			if(!parts.isEmpty()) {
				for(List<PathObject> p : parts){
					for(PathObject path : p){
						buf.write("@");
						buf.write(Integer.toString(path.type));
						float[] data = path.getData();
						for(float d : data){
							buf.write(":");
							buf.write(Float.toString(d));

						}
					}
				}
			}
		}
	}

	/**
	 * Reads the whole .path file as bytes, decodes them with the platform default charset, parses
	 * them with createPathFromString and copies the result into path with set, replacing path's
	 * lists and native path. The buffer is sized from the channel's size when the file is opened.
	 */
	public static synchronized void load(Context context, PathTracer path, String name) throws IOException{
		FileInputStream fileIn = FileManager.getFileInputStream(FileManager.getShapesPath()
				,(name.endsWith(".path")?name:name+".path"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		FileChannel channel = fileIn.getChannel();
		long size = channel.size();
		ByteBuffer buffer = ByteBuffer.wrap(new byte[(int) size]);
		int read = 0;
		while(read != -1){
			read = buf.read();
			if(read != -1){
				buffer.put((byte) read);
			}
		}
		String s = new String(buffer.array());
		path.set(PathTracer.createPathFromString(s));
		buf.close();
		fileIn.close();
	}

	/**
	 * Loads a shape file from the shapes folder into the given path.
	 */
	public synchronized static void load2(Context context, PathTracer path, String name) throws IOException {
		// Expects a .shape file that begins with one 4-byte int, which is read and dropped,
		// followed by the binary layout written by save(FileOutputStream). Decoding happens in a
		// temporary tracer and set then copies it into path.
		FileInputStream fileIn;
		BufferedInputStream buf;
		FileChannel chan;

	
		fileIn = FileManager.getFileInputStream(FileManager
				.getShapesPath(), name.endsWith(".shape") ? name
				: name +".shape");
		buf = new BufferedInputStream(fileIn);
		chan = fileIn.getChannel();
		chan.size();

		int read;
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		// An empty file leaves path unchanged.
		if(read != -1) {
			// Read the rest of the four-byte header
			for(int x = 1; x < 4; x++) {
				read = buf.read();
				buffer.put((byte)read);
			}
			buffer.rewind();
			buffer.getInt();
			buffer.rewind();
			
			PathTracer temp = new PathTracer();
			// A fresh 4-byte buffer is passed because load(InputStream, ByteBuffer) reuses it for
			// every int it reads.
			temp.load(buf, ByteBuffer.allocate(4));
			path.set(temp);
			
			buf.close();
			fileIn.close();
		}
	}
	
	/**
	 * The same '@' text as save, built in memory. The loop variable named parts hides the field,
	 * but the lock is taken on the field before the loop begins.
	 */
	public synchronized String toString() {
		String s = "";
		
		synchronized(parts) {
			for(List<PathObject> parts: parts) {
				for(PathObject pathObj: parts) {
					s += "@";
					s += pathObj.type;
					// Each float is boxed and printed as Float.toString would, so 1 appears as
					// 1.0.
					for(Float i : pathObj.getData()) {
						s += ":"+ i;
					}
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Static variant of toString that takes no lock on pt.parts.
	 */
	public synchronized static String toString(PathTracer pt) {
		String s = "";
		
		for(List<PathObject> parts: pt.parts) {
			for(PathObject pathObj: parts) {
				s += "@";
				s += pathObj.type;
				for(Float i : pathObj.getData()) {
					s += ":"+ i;
				}
			}
		}
		
		return s;
	}
	

	/**
	 * True when ref, compared by identity, is the end point of a LineTo, QuadTo or CubicTo; a
	 * control point or a MoveTo point gives false. ref must therefore be a live point from
	 * getMoveablePoints or getPoints, not a copy with equal coordinates. The labelled break stops
	 * the search at the first object holding ref.
	 */
	public synchronized boolean isConvertable(Point ref) {
		boolean convert = false; 

		synchronized(parts) {
			//find the pathobj of referenced ref and if its a line_to return true
			
			part:
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);
				
				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);
					
					List<Point> points = po.getPoints();
			
					if (points != null) {
						for(Point p : points) {
							if(p == ref) {

								switch(po.type) {
									case PathObject.MOVE_TO:
										break part;
									case PathObject.LINE_TO:
										convert = true;
										break part;
									case PathObject.QUAD_TO:
										points = po.getPoints();
										
										if(points != null) {
											if(!points.isEmpty()) {
												// A quad's points are [control, end], so index 1 is
												// its end point.
												Point p2 = points.get(1);
												if(ref == p2) {
													convert = true;
												}
											}
										}	
										
										break part;
									case PathObject.CUBIC_TO:
										points = po.getPoints();
										
										if(points != null) {
											if(!points.isEmpty()) {
												// For a cubic, index 2 of [control1, control2, end]
												// is the end point.
												Point p2 = points.get(2);
												if(ref == p2) {
													convert = true;
												}
											}
										}	
										break part;
								}
								
							}
						}
					}
				}
			}
		}
		
		return convert;
	}
	
	/**
	 * Turns the curve segment that holds the given point into straight line segments.
	 */
	public synchronized void convertToAngle(Point ref) {
		
		// section and index locate the object holding ref; -1 means not found, and then nothing
		// changes and reconstruct is not called.
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);

				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);

					List<Point> points = po.getPoints();

					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							// Matching is by coordinates, not identity, so the first object with
							// an equal point wins.
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;

								break;
							}
						}

						if(index != -1) break;
					}
				}

				if(section != -1) {
					break;
				}
			}
			
			// Each add(index, ...) below pushes earlier inserts to the right, so the object
			// inserted last ends up first; for a line that puts the line itself before its
			// replaced successor.
			if(section != -1 && index != -1) {
				List<PathObject> part = parts.get(section);
				
				PathObject po = part.get(index);
				PathObject po1 = null;
				PathObject po2 = null;
				List<Point> pathPts = null;
				
				switch(po.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						// The line stays a line; only the segment after it is straightened, so
						// [M(0, 0), L(10, 0), Q(15, 5, 20, 0)] with ref (10, 0) becomes [M(0, 0),
						// L(10, 0), L(20, 0)].
						po = part.remove(index);
						
						pathPts = po.getPoints();
						
						//replace the following segment with a line to its end point
						if(index < part.size()) {
							// The next segment, whatever its type but a close, is replaced by a
							// straight line to its own last point.
							po1 = part.remove(index);

							if(po1 != null && po1.getPoints() != null) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										Point p0 = pathPts.get(0);
										Point p1 = nextPathPts.get(nextPathPts.size() -1);
										
										po2 = new LineTo(p1.x, p1.y);
										part.add(index, po2);
									}
								}
							} else {
								// po1 is a close (it has no points) or null here, and is put back
								// unchanged.
								part.add(index, po1);
							}
						}

						//put this line back in front of it
						part.add(index, po);
						
						
						break;
					case PathObject.QUAD_TO:
						//morph to a line to
						po = part.remove(index);
						
						// The quad becomes a LineTo to its end, and a QuadTo or CubicTo right
						// after it is straightened to its own end; any other successor is put back
						// unchanged. [M(0, 0), Q(5, 5, 10, 0), C(12, 5, 18, 5, 20, 0)] with ref
						// (5, 5) becomes [M(0, 0), L(10, 0), L(20, 0)].
						pathPts = po.getPoints();
						
						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p1 = pathPts.get(1);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < part.size()) {
									po1 = part.remove(index);

									if(po1 != null && (po1.type == PathObject.QUAD_TO || po1.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po1.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p2 = nextPathPts.get(nextPathPts.size() -1);
												
												po1 = new LineTo(p2.x, p2.y);
												part.add(index, po1);
											}
										}
									} else {
										part.add(index, po1);
									}
								}

								//replace this curve with a LineTo
								PathObject lineToP1 = new LineTo(p1.x, p1.y);
								part.add(index, lineToP1);
							}
						}
						break;
					case PathObject.CUBIC_TO:
						//morph to a line to
						po = part.remove(index);
						
						// Same as the quad branch, with the cubic's end taken from index 2 of its
						// points.
						pathPts = po.getPoints();
						
						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p2 = pathPts.get(2);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < part.size()) {
									po1 = part.remove(index);

									if(po1 != null && (po1.type == PathObject.QUAD_TO || po1.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po1.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p3 = nextPathPts.get(nextPathPts.size() -1);
												
												po1 = new LineTo(p3.x, p3.y);
												part.add(index, po1);
											}
										}
									} else {
										part.add(index, po1);
									}
								}

								//replace this curve with a LineTo
								PathObject lineToP2 = new LineTo(p2.x, p2.y);
								part.add(index, lineToP2);
							}
						}
						break;
				}
					
				// Rebuilds the native path and every inner list from the edited lists, so the
				// drawn shape follows the edit.
				this.reconstruct();
			}

		}
	}
	
	/**
	 * Bends segments around the point at ref's coordinates and returns where those coordinates now
	 * sit in getMoveablePoints, or -1. A LineTo becomes a QuadTo whose control lies at the centre
	 * of its span, so it still draws straight but gains a handle, and a following LineTo is turned
	 * the same way; a QuadTo or CubicTo is kept and only a following LineTo becomes a QuadTo. The
	 * line and quad branches do not call reconstruct, so the native path keeps its old shape until
	 * something rebuilds it.
	 */
	public synchronized int convertToCurve(Point ref) {
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> pobjs = parts.get(x);
				
				for(int y = 0; y < pobjs.size(); y++) {
					PathObject po = pobjs.get(y);
					
					List<Point> points = po.getPoints();
			
					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;
								
								break;
							}
						}
						
						if(index != -1) break;
					}
				}
				
				if(section != -1) {
					break;
				}
			}
			
			
			
			if(section != -1 && index != -1) {
				List<PathObject> pobjs = parts.get(section);
				PathObject pobj = pobjs.get(index);
				List<Point> points;
				Point curvePoint;
				Point endPoint;
	
				switch(pobj.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						PathObject po = pobjs.remove(index);
						
						points = po.getPoints();
						
						//if followed by a line, turn it into a curve as well
						if(index < pobjs.size()) {
							PathObject po1 = pobjs.remove(index);

							if(po1 != null && po1.type == PathObject.LINE_TO) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										// The successor's control is the centre between this
										// line's end and the successor's end.
										curvePoint = points.get(0);
										Point p0 = nextPathPts.get(0);
										Line line = new Line(curvePoint, p0);
										curvePoint = line.getCenter();
										
										PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, p0.x, p0.y);
										pobjs.add(index, curve);
									}
								}
							} else {
								pobjs.add(index, po1);
							}
						}
						
						
						
						//replace this line with a QuadTo whose control point is the segment's center
						curvePoint = points.get(0);
						
						Point p0 = curvePoint;
						endPoint = curvePoint;
						
						// The span starts at the previous object's last point; at index 0 it
						// collapses onto the end point itself.
						if(index > 0) {
							PathObject po2 = pobjs.get(index -1);
							if(po2 != null) {
								List<Point> previousPoints = po2.getPoints();
								if(previousPoints != null && !previousPoints.isEmpty()) {
									p0 = previousPoints.get(previousPoints.size() - 1);
								}
							}
						}

						// For a line from (0, 0) to (10, 0) the centre is (5, 0), so the line
						// becomes QuadTo(5, 0, 10, 0).
						Line line = new Line(p0, endPoint);
						curvePoint = line.getCenter();
						
						PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, endPoint.x, endPoint.y);
						pobjs.add(index, curve);
						
						
						break;
					case PathObject.QUAD_TO:
						PathObject po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								curvePoint = points.get(1);
								
								//if followed by a line, turn it into a curve
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && po2.type == PathObject.LINE_TO) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												// Here the successor's control is the centre between
												// the quad's control point, points.get(0), and the
												// successor's end.
												p0 = points.get(0);
												Point p1 = nextPathPts.get(0);
												
												line = new Line(p0, p1);
												curvePoint = line.getCenter();
												
												curve = new QuadTo(curvePoint.x, curvePoint.y, p1.x, p1.y);
												pobjs.add(index, curve);
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//put this unchanged quad back
								pobjs.add(index, po1);
							}
						}
						
						
						break;
					case PathObject.CUBIC_TO:
						// The cubic is kept; only a following LineTo turns into a QuadTo, with its
						// control at the centre of the cubic's first control point and the line's
						// end.
						po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null && !points.isEmpty()) {
							curvePoint = points.get(1);
								
							//if followed by a line, turn it into a curve
							if(index < pobjs.size()) {
								PathObject po2 = pobjs.remove(index);

								if(po2 != null && po2.type == PathObject.LINE_TO) {
									List<Point> nextPathPts = po2.getPoints();

									if(nextPathPts != null) {
										if(!nextPathPts.isEmpty()) {
											p0 = points.get(0);
											Point p1 = nextPathPts.get(0);
											
											line = new Line(p0, p1);
											curvePoint = line.getCenter();
											
											curve = new QuadTo(curvePoint.x, curvePoint.y, p1.x, p1.y);
											pobjs.add(index, curve);
										}
									}
								} else {
									pobjs.add(index, po2);
								}
							}

							//put this cubic back
							pobjs.add(index, po1);
						} else {
							reconstruct();
						}
						
						
						break;
				}
			}
		}
		
		// The search runs over the lists as they stand after the edit; when a line has become a
		// quad, its end point sits one place later, because the new control point comes before it.
		List<Point> points = getMoveablePoints();
		
		for(int x = 0; x < points.size(); x++) {
			Point p = points.get(x);
			
			if(ref.x == p.x && ref.y == p.y) {
				return x;
			}
		}
		
		return -1;
	}
	
	/**
	 * Convert to quad or line
	 */
	public synchronized void easyConvert(Point ref) {
		// Toggles a segment's kind around the point at ref's coordinates: a LineTo is bent into a
		// QuadTo as in convertToCurve, while a QuadTo or CubicTo is straightened as in
		// convertToAngle. Unlike convertToCurve, a found point always ends with reconstruct.
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> pobjs = parts.get(x);
				
				for(int y = 0; y < pobjs.size(); y++) {
					PathObject po = pobjs.get(y);
					
					List<Point> points = po.getPoints();
			
					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;
								
								break;
							}
						}
						
						if(index != -1) break;
					}
				}
				
				if(section != -1) {
					break;
				}
			}
			
			
			
			if(section != -1 && index != -1) {

				List<PathObject> pobjs = parts.get(section);
				PathObject pobj = pobjs.get(index);
				List<Point> points;
				Point curvePoint;
				Point endPoint;
	
				switch(pobj.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						PathObject po = pobjs.remove(index);
						
						points = po.getPoints();
						
						//if followed by a line, turn it into a curve as well
						if(index < pobjs.size()) {
							PathObject po1 = pobjs.remove(index);

							if(po1 != null && po1.type == PathObject.LINE_TO) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										curvePoint = points.get(0);
										Point p0 = nextPathPts.get(0);
										
										Line line = new Line(curvePoint, p0);
										curvePoint = line.getCenter();
										
										PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, p0.x, p0.y);
										pobjs.add(index, curve);
									}
								}
							} else {
								pobjs.add(index, po1);
							}
						}
						
						
						
						//replace this line with a QuadTo whose control point is the segment's center
						curvePoint = points.get(0);
						
						Point p0 = curvePoint;
						endPoint = curvePoint;
						
						if(index > 0) {
							PathObject po2 = pobjs.get(index -1);
							if(po2 != null) {
								List<Point> previousPoints = po2.getPoints();
								if(previousPoints != null && !previousPoints.isEmpty()) {
									p0 = previousPoints.get(previousPoints.size() - 1);
								}
							}
						}

						Line line = new Line(p0, endPoint);
						curvePoint = line.getCenter();
						
						PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, endPoint.x, endPoint.y);
						pobjs.add(index, curve);
						
						
						break;
					case PathObject.QUAD_TO:
						PathObject po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								// endPoint is the quad's end; the quad becomes a LineTo there.
								endPoint = points.get(1);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && (po2.type == PathObject.QUAD_TO || po2.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p1 = nextPathPts.get(nextPathPts.size() - 1);
												
												pobjs.add(index, new LineTo(p1.x, p1.y));
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//replace this curve with a LineTo
								pobjs.add(index, new LineTo(endPoint.x, endPoint.y));
							}
						}
						
						
						break;
					case PathObject.CUBIC_TO:
						po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								endPoint = points.get(2);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && (po2.type == PathObject.QUAD_TO || po2.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p1 = nextPathPts.get(nextPathPts.size() - 1);
												
												pobjs.add(index, new LineTo(p1.x, p1.y));
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//replace this curve with a LineTo
								pobjs.add(index, new LineTo(endPoint.x, endPoint.y));
							}
						}
						
						
						break;
				}

				this.reconstruct();
			}
		}
		
	}

	/**
	 * Delete PathObject defined by the endpoint ref
	 */
	public synchronized void delete(Point ref) {
		// delete matches ref by identity, so ref must be a live point from getMoveablePoints or
		// getPoints. nextIndex stays -1 when ref's object is the last in its inner list.
		int section = -1;
		int index = -1;
		int nextIndex = -1;
		int previousIndex = -1;

		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);

				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);

					List<Point> points = po.getPoints();

					//find PathObject holding this exact point
					if (points != null) {
						for(Point p : points) {
							if(p == ref) {
								section = x;
								index = y;

								if(y > 0) {
									previousIndex = y-1;
								}

								// y <= size - 2 means at least one object follows in the same
								// list.
								if(y <= part.size()-2) {
									nextIndex = y+1;
								}

								break;
							}
						}

						if(index != -1) break;
					}
				}

				if(section != -1) {
					break;
				}
			}

			if(section != -1 && index != -1) {
				List<PathObject> part = parts.get(section);

				PathObject po = part.get(index);
				PathObject po1 = null;
				PathObject po2 = null;

				List<Point> pathPts = null;

				switch(po.type) {
					case PathObject.MOVE_TO:
						Debugger.print("Path Type = MOVE_TO");
						
						//the following segment becomes the new start of the path
						po = part.remove(index);
						
						// Removing a MoveTo also consumes the first segment after it, which is
						// replaced by a MoveTo at that segment's end: [M(0, 0), L(10, 0), L(10,
						// 10)] becomes [M(10, 0), L(10, 10)]. With no follower the list is left
						// empty.
						if(nextIndex != -1) {
							po1 = part.remove(index);

							pathPts = po1.getPoints();

							if(pathPts != null) {
								if(!pathPts.isEmpty()) {
									Point p0 = pathPts.get(pathPts.size() -1);

									po2 = new MoveTo(p0.x, p0.y);
									part.add(index, po2);
								}
							}
						}

						break;
					case PathObject.LINE_TO:
						Debugger.print("Path Type = LINE_TO");
						
						// A removed LineTo is not replaced; the next segment then starts from the
						// previous end point.
						po = part.remove(index);
						break;
					case PathObject.QUAD_TO:
						Debugger.print("Path Type = QUAD_TO");
						
						// A quad is replaced by a LineTo to its end when ref is its control point
						// or the quad ends the list; deleting the end point of a quad that has a
						// follower removes the segment outright.
						po = part.remove(index);

						pathPts = po.getPoints();

						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p0 = pathPts.get(0);
								Point p1 = pathPts.get(1);
								
								// Only p0 is tested because ref can be the control or the end
								// here.
								if(p0 == ref || nextIndex == -1) {
									PathObject p = getLesserPathObject(po);
									if(p != null) part.add(index, p);
								}
							}
						}

						break;
					case PathObject.CUBIC_TO:
						Debugger.print("Path Type = CUBIC_TO");
						
						// A cubic is reduced to a QuadTo when ref is one of its control points or
						// the cubic ends the list; deleting the end point of a cubic that has a
						// follower removes it outright.
						po = part.remove(index);

						pathPts = po.getPoints();

						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p0 = pathPts.get(0);
								Point p1 = pathPts.get(1);
								Point p2 = pathPts.get(2);

								if(p0 == ref || p1 == ref || nextIndex == -1) {
								
									PathObject p = getLesserPathObject(po);
									if(p != null) part.add(index, p);
								}
							}
						}
						
						break;
				}

				this.reconstruct();
			}
		}
	}
	
	/**
	 * The next simpler kind of segment ending at the same point: a LineTo becomes a MoveTo, a
	 * QuadTo a LineTo, and a CubicTo a QuadTo whose control is the centre of the two cubic
	 * controls, so controls (0, 0) and (10, 10) with end (20, 0) give QuadTo(5, 5, 20, 0). A
	 * MoveTo, Close or shape gives null.
	 */
	private PathObject getLesserPathObject(PathObject po) {
		Debugger.print("getLesser()");
		
		PathObject p = null;
		
		if(po != null) {
			switch(po.type) {
				case PathObject.MOVE_TO:
					Debugger.print("MoveTo");
					
					break;
				case PathObject.LINE_TO:
					Debugger.print("LineTo");
					
					List<Point> pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p0 = pathPts.get(0);
							
							p = new MoveTo(p0.x, p0.y);
						}
					}
					
					break;
				case PathObject.QUAD_TO:
					Debugger.print("QuadTo");
					
					pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p1 = pathPts.get(1);
							
							p = new LineTo(p1.x, p1.y);
						}
					}
					
					break;
				case PathObject.CUBIC_TO:
					Debugger.print("CubicTo");
					
					pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p0 = pathPts.get(0);
							Point p1 = pathPts.get(1);
							Line a = new Line(p0, p1);
							
							Point pa = a.getCenter();
							
							Point p2 = pathPts.get(2);
							
							p = new QuadTo(pa.x, pa.y, p2.x, p2.y);
						}
					}
					
					break;
			}
		}
		
		return p;
	}
	
	/**
	 * Export to SVG
	 */
	public synchronized void toSVG(String ref, BufferedWriter buf) throws IOException {
		// True while a <path d="..."> element is open; line and curve objects append their
		// commands to it, and a shape object closes it first because shapes write whole elements
		// of their own.
		boolean pathing = false;

		synchronized(parts) {
			for(List<PathObject> p: parts) {
				for(PathObject pathObj : p) {
					switch(pathObj.type) {
					case PathObject.CLOSE:
					case PathObject.MOVE_TO:
					// CLOSE and MOVE_TO fall through into the line cases, so they add a space
					// inside an open element and open one when none is open; the missing break is
					// part of this logic.
					if(pathing)
						buf.write(" ");
						case PathObject.LINE_TO:
						case PathObject.QUAD_TO:
						case PathObject.CUBIC_TO:
							if(!pathing) {
								pathing = true;
								// ref becomes the id attribute only when non-null; each object's
								// own toSVG text is written after this switch.
								buf.write("<path "+(ref != null? "id=\""+ ref+"\" " : "")+"d=" + '"');
							}
							break;
						case PathObject.ARC:
						case PathObject.OVAL:
						case PathObject.RECT:
						case PathObject.ROUND_RECT:
							if(pathing) {
								pathing = false;
								buf.write("\"/>\n");
							}
							break;
					}

					buf.write(pathObj.toSVG());
				}
			}
			// Closes an element still open after the last object.
			if(pathing)
				buf.write("\"/>\n");
		}
	}	

	// Commands are separated by '@' and their fields by ':'; separators inside quotes are ignored.
	public static PathTracer createPathFromString(String s)
	{
		PathTracer pt = new PathTracer();
		String delim = "@";

		int h = 0, i = 0;
		String chars = s;
		char[] c = chars.toCharArray();
		List<String> paths = new LinkedList<String>();
		boolean string = false;
		for(char cc : c)
		{
			// i counts characters read, so a delimiter sits at i - 1, the piece runs from h up to
			// it and the next piece starts just after it. For "@1:0.0:0.0@2:5.0:0.0" the pieces
			// are "", "1:0.0:0.0" and "2:5.0:0.0"; the empty one from the leading @ is skipped
			// below.
			i++;
			// A double quote flips string, and delimiters seen while it is set stay inside the
			// piece.
			if(cc == '"') if(string) string = false; else string = true;

			else
				if(cc == delim.toCharArray()[0] && !string)
				{   paths.add(s.substring(h, i-1));
					h = i;
				}
		}
		// The text after the last delimiter is the final piece.
		paths.add(s.substring(h, i));

		for(String ss : paths)
		{
			if(ss.length() == 0) continue;
			chars = ss;
			c = chars.toCharArray();
			List<String> strings = new LinkedList<String>();
			h = 0;
			i = 0;

			string = false;
			for(char cc : c)
			{
				i++;
				if(cc == '"'){
					if(string) string = false; else string = true;
				}
				else
					if(cc == ":".toCharArray()[0] && !string)
					{
						strings.add(ss.substring(h, i-1));
						h = i;
					}
			}
			// strings.get(0) is the type tag and the rest are the getData values in order, so
			// 2:5.0:0.0 replays lineTo(5.0, 0.0).
			strings.add(ss.substring(h, i));
			// A close is the lone type "0" with no fields; every entry must start with an integer
			// or parseInt throws.
			if(ss.length() > 0)
			switch(Integer.parseInt(strings.get(0)))
			{
			// Replaying through the public methods builds parts and the native path together, with
			// the same subpath rules as drawing directly.
			case PathObject.CLOSE:
				pt.close();
				break;
			case PathObject.MOVE_TO:
				pt.moveTo(Float.valueOf(strings.get(1)), Float.valueOf(strings.get(2)));
				break;
			case PathObject.LINE_TO:
				pt.lineTo(Float.valueOf(strings.get(1)), Float.valueOf(strings.get(2)));
				break;
			case PathObject.QUAD_TO:
				pt.quadTo(Float.valueOf(strings.get(1)), Float.valueOf(strings.get(2)), Float.valueOf(strings.get(3)), Float.valueOf(strings.get(4)));
				break;
			case PathObject.CUBIC_TO:
				pt.cubicTo(Float.valueOf(strings.get(1)), Float.valueOf(strings.get(2)), Float.valueOf(strings.get(3)), Float.valueOf(strings.get(4)), Float.valueOf(strings.get(5)), Float.valueOf(strings.get(6)));
				break;
			case PathObject.ARC:
				float l = Float.valueOf(strings.get(1)), t = Float.valueOf(strings.get(2)), r = Float.valueOf(strings.get(3)), b = Float.valueOf(strings.get(4));
				RectF oval = new RectF(l,t,r,b);
				float start = Float.valueOf(strings.get(5)), sweep = Float.valueOf(strings.get(6));
				pt.addArc(oval, start, sweep);
				break;
			case PathObject.OVAL:
				float ol = Float.valueOf(strings.get(1)), ot = Float.valueOf(strings.get(2)), 
					  or = Float.valueOf(strings.get(3)), ob = Float.valueOf(strings.get(4));
				RectF r1 = new RectF(ol,ot,or,ob);
				// The stored direction flag: 0 gives CW, any other value CCW.
				Path.Direction d = Float.valueOf(strings.get(5)) == 0 ? Path.Direction.CW : Path.Direction.CCW;
				pt.addOval(r1, d);
				break;
			case PathObject.RECT:
				float rl = Float.valueOf(strings.get(1)), rt = Float.valueOf(strings.get(2)), 
						  rr = Float.valueOf(strings.get(3)), rb = Float.valueOf(strings.get(4));
				RectF r2 = new RectF(rl,rt,rr,rb);
				Path.Direction d2 = Float.valueOf(strings.get(5)) == 0 ? Path.Direction.CW : Path.Direction.CCW;
				pt.addRect(r2, d2);
				break;
			case PathObject.ROUND_RECT:
				float rrl = Float.valueOf(strings.get(1)), rrt = Float.valueOf(strings.get(2)), 
						  rrr = Float.valueOf(strings.get(3)), rrb = Float.valueOf(strings.get(4));
				// The eight radii follow in getData order, an (x, y) pair per corner, and the
				// direction flag comes last.
				float rrx1 = Float.valueOf(strings.get(5)), rrx2 = Float.valueOf(strings.get(6)), 
					  rrx3 = Float.valueOf(strings.get(7)), rrx4 = Float.valueOf(strings.get(8)), 
					  rry1 = Float.valueOf(strings.get(9)), rry2 = Float.valueOf(strings.get(10)), 
					  rry3 = Float.valueOf(strings.get(11)), rry4 = Float.valueOf(strings.get(12));
				RectF r3 = new RectF(rrl,rrt,rrr,rrb);
				Path.Direction d3 = Float.valueOf(strings.get(13)) == 0 ? Path.Direction.CW : Path.Direction.CCW;
				pt.addRoundRect(r3, new float[]{rrx1, rrx2, rrx3, rrx4, rry1, rry2, rry3, rry4}, d3);
				break;
			}
		}
		return pt;
	}
	
	/**
	 * Orders tracers by id, ascending.
	 */
	@Override
	public int compareTo(PathTracer another) {
		return id - another.id;
	}

	/**
	 * Reverses the path through segments: getPathSegments, then PathSegmentChain.flip reverses
	 * both the order and each segment, then createPathFromSegments rebuilds. Close objects become
	 * plain lines on the way, a new subpath starts wherever consecutive segments are more than 5
	 * units apart, and shape objects are not carried over.
	 */
	public void flip()
	{
		PathSegmentChain chain = new PathSegmentChain(getPathSegments());

		chain.flip();

		set(PathTracer.createPathFromSegments(chain.segs));
	}

	/**
	 * Rewrites the path back to front without the segment round trip: inner lists are visited last
	 * to first, and each list is rebuilt by walking its objects backwards, so every segment runs
	 * from its own end to the previous object's end. A cubic keeps its controls in swapped order,
	 * and a closed list stays closed.
	 */
	public synchronized void reverse()
	{
		synchronized(parts) {
			PathTracer temp = new PathTracer();
			for (int i = parts.size() - 1; i >= 0; i--) {
				PathTracer sub = new PathTracer();
				List<PathObject> pathList = parts.get(i);
				boolean closed = false;

				// Walk the objects backwards, ending each one at the previous object's end point
				for (int x = pathList.size() - 1; x > 0; x--) {

					PathObject o = pathList.get(x);
					PathObject p = pathList.get(x - 1);

					float[] d = o.getData();
					float[] t = p.getData();

					// pnt is the end of the object before o, where the reversed segment now ends.
					Point pnt = null;
					switch (p.type) {
						case PathObject.MOVE_TO:
							pnt = new Point(t[0], t[1]);
							break;
						case PathObject.LINE_TO:
							pnt = new Point(t[0], t[1]);
							break;
						case PathObject.QUAD_TO:
							pnt = new Point(t[2], t[3]);
							break;
						case PathObject.CUBIC_TO:
							pnt = new Point(t[4], t[5]);
							break;
					}

					switch (o.type) {
						case PathObject.LINE_TO:
							// The first reversed segment starts at the list's last end point.
							if (x == pathList.size() - 1) sub.moveTo(d[0], d[1]);
							// [M(0, 0), L(10, 0), L(10, 10)] becomes M(10, 10), L(10, 0), L(0, 0).
							sub.lineTo(pnt.x, pnt.y);
							break;
						case PathObject.QUAD_TO:
							if (x == pathList.size() - 1) sub.moveTo(d[2], d[3]);
							sub.quadTo(d[0], d[1], pnt.x, pnt.y);
							break;
						case PathObject.CUBIC_TO:
							if (x == pathList.size() - 1) sub.moveTo(d[4], d[5]);
							sub.cubicTo(d[2], d[3], d[0], d[1], pnt.x, pnt.y);
							break;
						case PathObject.CLOSE:
							// A trailing Close becomes an explicit line from the subpath start to
							// the last drawn point, and the closed flag closes the reversed
							// subpath again.
							Point pend = getStart(pathList);
							sub.moveTo(pend.x, pend.y);
							sub.lineTo(pnt.x, pnt.y);
							closed = true;
							break;
					}
				}
				if (closed) sub.close();
				// addPath turns each reversed subpath into one inner list of temp; set then
				// replaces this path's lists and native path.
				temp.addPath(sub);
			}
			set(temp);
		}
	}

	/**
	 * Every live Point of the path in drawing order, control points included; Close and shape
	 * objects add none. For [M(0, 0), Q(5, 5, 10, 0)] the list is (0, 0), (5, 5), (10, 0). The
	 * points are the stored ones, so moving them edits the path, and getMoveablePoint and
	 * getPointIndex use the same numbering.
	 */
	public synchronized LinkedList<Point> getMoveablePoints()
	{
		synchronized(parts){
			LinkedList<Point> pointList = new LinkedList<Point>();
			for(List<PathObject> pathList : parts)
				for(PathObject p : pathList){
					List<Point> ps = p.getPoints();
					if(ps == null) continue;
					for(Point p2 : ps)
						pointList.add(p2);
				}
			return pointList;
		}
	}

	/**
	 * Like getMoveablePoints, but each segment is padded to a curve-like layout for the editor.
	 * The padding points are new copies, and getPoints returns a fresh list, so inserting into ps
	 * leaves the segment itself untouched.
	 */
	public synchronized LinkedList<Point> getEditablePoints()
	{
		synchronized(parts){
			LinkedList<Point> pointList = new LinkedList<Point>();
			for(List<PathObject> pathList : parts)
				for(PathObject path : pathList){
					List<Point> ps = path.getPoints();
					if(ps == null) continue;
					switch(path.type)
					{
					// A line holds only its end point; it gets two copies of it as control points so
					// every segment shows the same point layout in the editor as a curve.
					case PathObject.LINE_TO:
						//Insert fake control points for line_to points
						Point pa = ps.get(0), pb = ps.get(ps.size()-1);
						// Tracing a line with end a: add(0, copy) gives [a', a], then add(size -
						// 1, copy) gives [a', a'', a], three entries with the live point last.
						ps.add(0, new Point(pa.x, pa.y));
						ps.add(ps.size()-1, new Point(pb.x, pb.y));
						break;
					// A cubic [a, b, c] becomes [a, b', b, c], with b' a copy of its second
					// control point, four entries in all.
					case PathObject.CUBIC_TO:
						Point p = ps.get(1);
						ps.add(1, new Point(p.x, p.y));
						break;
					}
					for(Point p2 : ps)
						pointList.add(p2);
				}
			return pointList;
		}
	}


	/**
	 * The point at index in getMoveablePoints order, found without building that list; a negative
	 * or too large index gives null.
	 */
	public synchronized Point getMoveablePoint(int index)
	{
		synchronized(parts){
			int i = 0;
			LinkedList<Point> pointList = new LinkedList<Point>();
			for(List<PathObject> pathList : parts)
				for(PathObject p2 : pathList){
					List<Point> ps = p2.getPoints();
					if(ps == null) continue;
					for(Point p : ps){
						if(i == index)
							return p;
						i++;
					}
				}
			return null;
		}
	}

	/**
	 * Position of p in getMoveablePoints order, matched by identity; -1 when p is not a stored
	 * point, including when it is an equal copy.
	 */
	public synchronized int getPointIndex(Point p)
	{
		synchronized(parts){
			int i = 0;
			LinkedList<Point> pointList = new LinkedList<Point>();
			for(List<PathObject> pathList : parts)
				for(PathObject p2 : pathList){
					List<Point> ps = p2.getPoints();
					if(ps == null) continue;
					for(Point p3 : ps){
						if(p3 == p)
							return i;
						i++;
					}
				}
			return -1;
		}
	}

	/**
	 * Euclidean distance: (0, 0) to (3, 4) is 5.
	 */
	private static float dist(float ax, float ay, float bx, float by)
	{
		return (float)(Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2)));
	}
	/**
	 * Nearest point on the path to p: MoveTo points are compared directly, and each line, quad or
	 * cubic is asked for its own closest point, with accuracy passed on. last carries each
	 * segment's start from the previous object. A path with no points gives null.
	 */
	public Point getClosestPoint(Point p, float accuracy)
	{
		synchronized(parts){
			Point closest = null;
			float dist = -1;
			Point last = null;
			for(List<PathObject> pathList : parts)
				for(PathObject path : pathList){
					List<Point> ps = path.getPoints();
					if(ps == null) continue;
					switch(path.type)
					{
					case PathObject.MOVE_TO:
						Point pnt = ps.get(0);
						float dist2 = dist(p.x, p.y, pnt.x, pnt.y);
						last = pnt;
						if(dist == -1 || dist2 < dist)
						{
							dist = dist2;
							closest = pnt;
						}
						break;
					case PathObject.LINE_TO:
						pnt = ps.get(0);
						Line l = new Line(last, pnt);
						Point closestp2 = l.getClosestPoint(p, accuracy);
						if(closestp2 != null)
						{
							dist2 = dist(p.x, p.y, closestp2.x, closestp2.y);
							last = pnt;
							if(dist == -1 || dist2 < dist)
							{
								dist = dist2;
								closest = closestp2;
							}
						}
						break;
					case PathObject.QUAD_TO:
						pnt = ps.get(0);
						Point pnt2 = ps.get(1);
						QuadraticBezier q = new QuadraticBezier(last.x, last.y, pnt.x, pnt.y, pnt2.x, pnt2.y);
						Point closestq = q.getClosestPoint(p, accuracy);
						if(closestq != null)
						{
							dist2 = dist(p.x, p.y, closestq.x, closestq.y);
							last = pnt2;
							if(dist == -1 || dist2 < dist)
							{
								dist = dist2;
								closest = closestq;
							}
						}
						break;
					case PathObject.CUBIC_TO:
						pnt = ps.get(0);
						pnt2 = ps.get(1);
						Point pnt3 = ps.get(2);
						CubicBezier c = new CubicBezier(last.x, last.y, pnt.x, pnt.y, pnt2.x, pnt2.y, pnt3.x, pnt3.y);
						Point closestc = c.getClosestPoint(p, accuracy);
						if(closestc != null)
						{
							dist2 = dist(p.x, p.y, closestc.x, closestc.y);
							last = pnt3;
							if(dist == -1 || dist2 < dist)
							{
								dist = dist2;
								closest = closestc;
							}
						}
						break;
					case PathObject.CLOSE:

						break;
					}
				}
			return closest;
		}
	}

	/**
	 * Splits the segment nearest p at p and rebuilds this path from the segments with
	 * createPathFromSegments, so closes become lines and shapes are dropped. The split shows up in
	 * this path; the method returns null.
	 */
	public synchronized List<PathSegment> cut(Point p, boolean rmvTrailing)
	{
		Debugger.print("AAA");
		PathSegmentChain chain = new PathSegmentChain(getPathSegments());
		Debugger.print("AAB");

		chain.cut(p, 1f);
		Debugger.print("AAC");

		set(PathTracer.createPathFromSegments(chain.segs));
		Debugger.print("AAD");

		return null;
	}

	/**
	 * Splits only the segment of chain nearest p, with a tolerance of 1; this path is not touched,
	 * and callers rebuild it from the chain afterwards, as cutPathsAtIntersections does.
	 */
	public synchronized List<PathSegment> cut(PathSegmentChain chain, Point p)
	{
		chain.cut(p, 1f);
		return null;
	}

	/**
	 * Editor overlay: a radius-40 circle marks the path's end point, handle lines run to curve
	 * control points, the path itself is stroked with GuideLines.paint, and a radius-20 circle
	 * marks the start of each closed subpath.
	 */
	public synchronized void drawSkeleton(Canvas canvas)
	{
		synchronized(parts){
			Point endPoint = getEndPoint(true);
			if(endPoint != null) canvas.drawCircle(endPoint.x, endPoint.y, 40f, GuideLines.paint);
			for(List<PathObject> pathList : parts)
				for(PathObject path : pathList){
					List<Point> ps = path.getPoints();
					if(ps == null) continue;
					int index;
					switch(path.type)
					{
					case PathObject.MOVE_TO:
						Point pnt = ps.get(0);
						break;
					case PathObject.LINE_TO:
						pnt = ps.get(0);
						break;
					case PathObject.QUAD_TO:
						pnt = ps.get(0);
						Point pnt2 = ps.get(1);
						// Neighbours come from the whole path's moveable-point order: pa and pb
						// are the two points before the control, pc is the quad's end and pd the
						// point after it. Each handle uses GuideLines.paint when the control lies
						// within 2 of the neighbouring line (pa to pb, or pc to pd) and
						// GuideLines.snapPaint otherwise.
						index = getPointIndex(pnt);
						if(index > -1)
						{
							Point pa = getMoveablePoint(index-2), pb = getMoveablePoint(index-1),
									pc = getMoveablePoint(index+1), pd = getMoveablePoint(index+2);
							Line l1 = pa != null && pb != null ? new Line(pa, pb) : null;
							Line l2 = pc != null && pd != null ? new Line(pc, pd) : null;

							if(l1 != null)
							{
								if(Line.distanceFromLine(l1, pnt) < 2f)
									canvas.drawLine(pb.x, pb.y, pnt.x, pnt.y, GuideLines.paint);
								else
									canvas.drawLine(pb.x, pb.y, pnt.x, pnt.y, GuideLines.snapPaint);
							}else
								if(pb != null) canvas.drawLine(pb.x, pb.y, pnt.x, pnt.y, GuideLines.snapPaint);
							if(l2 != null)
							{
								if(Line.distanceFromLine(l2, pnt) < 2f)
									canvas.drawLine(pnt.x, pnt.y, pnt2.x, pnt2.y, GuideLines.paint);
								else
									canvas.drawLine(pnt.x, pnt.y, pnt2.x, pnt2.y, GuideLines.snapPaint);
							}
							else
								if(pc != null) canvas.drawLine(pnt.x, pnt.y, pnt2.x, pnt2.y, GuideLines.snapPaint);
						}
						break;
					case PathObject.CUBIC_TO:
						pnt = ps.get(0);
						pnt2 = ps.get(1);
						Point pnt3 = ps.get(2);
						index = getPointIndex(pnt);
						if(index > -1)
						{
							// For a cubic, one handle runs from the point before the first control
							// to it and the other from the second control to the end point.
							Point pn = getMoveablePoint(index-1);
							canvas.drawLine(pn.x, pn.y, pnt.x, pnt.y, GuideLines.paint);
						}
						canvas.drawLine(pnt2.x, pnt2.y, pnt3.x, pnt3.y, GuideLines.paint);
						break;
					case PathObject.CLOSE:
						break;
					}
				}
		}
		canvas.drawPath(this, GuideLines.paint);
		// In this second pass, drawn after the path, only Close objects draw, each at the MoveTo
		// point of its own list.
		synchronized(parts){
			for(List<PathObject> pathList : parts)
			{
				Point endPoint = null;
				for(PathObject path : pathList){
					List<Point> ps = path.getPoints();
					if(ps == null) continue;
					Point pnt;
					switch(path.type)
					{
					case PathObject.MOVE_TO:
						pnt = ps.get(0);
						endPoint = pnt;
						canvas.save();
						canvas.translate(pnt.x, pnt.y);
						canvas.restore();
						break;
					case PathObject.LINE_TO:
						pnt = ps.get(0);
						canvas.save();
						canvas.translate(pnt.x, pnt.y);
						canvas.restore();
						break;
					case PathObject.QUAD_TO:
						pnt = ps.get(0);
						Point pnt2 = ps.get(1);
						canvas.save();
						canvas.translate(pnt.x, pnt.y);
						canvas.restore();

						canvas.save();
						canvas.translate(pnt2.x, pnt2.y);
						canvas.restore();
						break;
					case PathObject.CUBIC_TO:
						pnt = ps.get(0);
						pnt2 = ps.get(1);
						Point pnt3 = ps.get(2);
						canvas.save();
						canvas.translate(pnt.x, pnt.y);
						canvas.restore();
						canvas.save();
						canvas.translate(pnt2.x, pnt2.y);
						canvas.restore();
						canvas.save();
						canvas.translate(pnt3.x, pnt3.y);
						canvas.restore();
						break;
					case PathObject.CLOSE:
						if(endPoint != null) canvas.drawCircle(endPoint.x, endPoint.y, 20f, GuideLines.paint);
						break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds both the recorded lists and the native path from the current lists, the step each
	 * edit method ends with. Each inner list is replayed into its own temporary tracer through the
	 * objects' addToPath, the temporaries are merged with addPath, which turns each back into one
	 * inner list, and set copies the result into this path. A list that does not begin with a
	 * MoveTo gains MoveTo(0, 0) objects in front when replayed, because each temporary starts with
	 * start set.
	 */
	public synchronized void reconstruct()
	{
		synchronized(parts){
			PathTracer temp = new PathTracer();
			for(List<PathObject> pathList : parts){
				PathTracer p = new PathTracer();
				for(PathObject path : pathList)
				{
					if(path != null)
						path.addToPath(p);
					else
						Debugger.print("path == null");
				}
				temp.addPath(p);
			}
			set(temp);
		}
		// Cleared afterwards so a following lineTo continues from the rebuilt path's current point
		// instead of opening a subpath at (0, 0).
		start = false;
	}

	/**
	 * Flattens the path into straight lines for the intersection code, one inner list per object
	 * that produced lines. A single start and last pair is threaded through all objects, which
	 * update it in place, so each object flattens from where the previous one ended. Curves give
	 * one chord per quality units of control-polygon length, truncated: a quad with polygon length
	 * 14 and quality 4 gives 3 lines. MoveTo and shape objects give none.
	 */
	public synchronized List<LinkedList<Line>> getLineSegments()
	{
		synchronized(parts)
		{
			List<LinkedList<Line>> lineList = new LinkedList<LinkedList<Line>>();

			// This local start hides the field of the same name; both locals begin at (0, 0) and
			// are then updated by the objects.
			Point start = new Point(0,0);
			Point last = new Point(0,0);
			if(!parts.isEmpty())
			for(List<PathObject> pathList : parts)
				for(PathObject path : pathList)
				{
					LinkedList<Line> lines = path.getLineSegments(start, last);
					if(lines != null && !lines.isEmpty()) lineList.add(lines);
				}

			return lineList;
		}
	}

	/**
	 * Points where two flattened segments cross, one per crossing pair; repeated points are not
	 * merged. bLines is the same list as aLines, and LinkedList.get walks the list, so the cost
	 * grows quickly with the number of segments.
	 */
	public List<Point> getSelfIntersections()
	{
		List<Point> points = new LinkedList<>();
		List<LinkedList<Line>> lines = getLineSegments();
		LinkedList<Line> aLines = new LinkedList<>();
		for(LinkedList<Line> l : lines)
			for(Line line : l)
				aLines.add(line);
		List<Line> bLines = aLines;
		// Adjacent segments share an end point, so comparison starts two segments ahead
		for(int i=0;i<aLines.size()-2;i++)
			for(int x=i+2;x<bLines.size();x++)
			{
				Line a = aLines.get(i), b = bLines.get(x);
				if(a.intersectSegments(b))
				{
					Point p = a.intersectsAt(b);
					points.add(p);
				}
			}
		return points;
	}

	/**
	 * Crossings between the flattened segments of a and b, tested pair by pair, with points at
	 * exactly equal coordinates kept once. Each result has t left at 0.
	 */
	public static List<Intersection> getIntersections(PathTracer a, PathTracer b)
	{
		List<Point> points = new LinkedList<Point>();
		List<LinkedList<Line>> aLines = a.getLineSegments(), bLines = b.getLineSegments();
		LinkedList<Line> al = new LinkedList<Line>(), bl = new LinkedList<Line>();
		for(LinkedList<Line> list : aLines)
			for(Line l : list)
				al.add(l);
		for(LinkedList<Line> list : bLines)
			for(Line l : list)
				bl.add(l);
		// The per-object lists are not needed once copied into al and bl.
		aLines.clear();
		bLines.clear();
		for(int i=0;i<al.size();i++)
			for(int x=0;x<bl.size();x++)
			{	Line aLine = al.get(i);
				Line bLine = bl.get(x);
				if(aLine.intersectSegments(bLine))
				{
					Point p = aLine.intersectsAt(bLine);
					points.add(p);
				}
			}
		Debugger.print("aLines = " + al.size());
		Debugger.print("bLines = " + bl.size());
		// Drop duplicate intersection points
		List<Intersection> is = new LinkedList<PathTracer.Intersection>();
		for(Point p : points)
		{	boolean b1 = false;
			for(Intersection i : is)
				if(p.x == i.point.x && p.y == i.point.y)
				{
					b1 = true;
					break;
				}
			if(!b1)
				is.add(new Intersection(p));
		}

		return is;
	}

	/**
	 * Intersection carries a point and an optional parameter t, which defaults to 0 when not
	 * given.
	 * Holds an intersection point and an optional parameter t, 0 by default.
	 */
	public static class Intersection
	{
		public Point point;
		/**
		 * getIntersections2 stores here the distance along b at which the crossing was detected.
		 */
		public float t = 0;
		List<PathSegment> aSegs, bSegs;
		public Intersection(Point p)
		{
			point = p;
		}
		public Intersection(Point p, float t)
		{
			point = p;
			this.t = t;
		}
	}

	/**
	 * Finds where b's outline enters or leaves a's filled area by sampling rather than by solving
	 * curves. b is walked one unit of length at a time with PathMeasure, which measures b's first
	 * contour, forced closed; each sample is tested against a Region made from a and clipped to
	 * the Camera.w by Camera.h rectangle. A change between inside and outside records the previous
	 * sample as the crossing, with t set to the distance reached. Coordinates are truncated to
	 * ints for the test, and samples outside the clip count as outside.
	 */
	public static List<Intersection> getIntersections2(PathTracer a, PathTracer b) {
  		List<Intersection> intersections = new LinkedList<Intersection>();
  		PathMeasure aPm = new PathMeasure(a,  true);
  		PathMeasure bPm = new PathMeasure(b, true);
		aPm.getLength();
		 float b_len = bPm.getLength();
		Region ar = new Region();
		ar.setPath(a, new Region(0, 0, Camera.w, Camera.h));
		float[] pos = new float[2];
		Point point = new Point(0, 0);
		final int OUT = -1;
		final int SET = 0;
		final int IN = 1;
		int last = SET;
		Point lastPoint = null;
		// If the sample at distance 14 is outside and the one at 15 inside, the recorded point is
		// the position at 14 and t is 15.
		for(int i = 0; i < b_len; i++) {
			bPm.getPosTan(i, pos, null);
			point.x = pos[0];
			point.y = pos[1];
			// SET marks the first sample, which only sets the starting state.
			if(last == SET) {
				if(ar.contains((int) point.x, (int) point.y)) {
					last = IN;
				} else {
					last = OUT;
				}
			} else {
				int i1;
				if(ar.contains((int) point.x, (int) point.y)) {
					i1 = IN;
				} else {
					i1 = OUT;
				}
				if(i1 != last) {
					intersections.add(new Intersection(new Point(lastPoint.x, lastPoint.y), i));
				}
				last = i1;
			}
			lastPoint = new Point(point.x, point.y);
		}
		// Drops repeated points with exactly equal coordinates, keeping the first.
		List<Intersection> compress = new LinkedList<Intersection>();
		for(Intersection p : intersections) {
			boolean found = false;
			for(Intersection c : compress) {
				if(p.point.x == c.point.x && p.point.y == c.point.y) {
					found = true;
					break;
				}
			}
			if(!found){
				compress.add(p);
			}
		}
		return compress;
	}

	/**
	 * Splits both paths at the crossings found by getIntersections2 so that no segment straddles
	 * the other shape's boundary, then rebuilds a and b from their split chains. Both lists are
	 * locked, a's first. The rebuild goes through createPathFromSegments, so closes become lines
	 * and shapes are dropped. Returns the crossings used.
	 */
	public static synchronized List<Intersection> cutPathsAtIntersections(PathTracer a, PathTracer b) {
		synchronized(a.parts) {
			synchronized(b.parts) {
				Debugger.print("AA");
  				List<Intersection> intersections = getIntersections2(a, b);
  				PathSegmentChain aChain = new PathSegmentChain(a.getPathSegments());
  				PathSegmentChain bChain = new PathSegmentChain(b.getPathSegments());
  				Debugger.print("intersections = " + intersections.size());
  				for(Intersection intersection : intersections) {
  					// Each cut works on the chain only; the paths are replaced once, after all
  					// cuts.
  					a.cut(aChain, intersection.point);
  					b.cut(bChain, intersection.point);
  				}
  				a.set(createPathFromSegments(aChain.segs));
  				b.set(createPathFromSegments(bChain.segs));
  				return intersections;
			}
		}
	}

	/**
	 * Traces one outline through the combined segments of a and b: it follows exactly joined
	 * segments and, within 5 units of a listed intersection, switches to a remaining segment that
	 * starts or ends near that point, reversing direction when the segment's end is the nearer
	 * one. The walk stops when no segment continues it or when it reaches its starting point, and
	 * the collected segments are rebuilt with createPathFromSegments.
	 */
	public static PathTracer walkPath(PathTracer a, PathTracer b, List<Point> intersections) {
		LinkedList<PathSegment> aSegs = a.getPathSegments();
		LinkedList<PathSegment> bSegs = b.getPathSegments();
		LinkedList<PathSegment> segs = new LinkedList<PathSegment>();
		for(PathSegment ps : aSegs) {
			segs.add(ps);
		}
		for(PathSegment ps : bSegs) {
			segs.add(ps);
		}
		aSegs.clear();
		bSegs.clear();
		List<PathSegment> newPath = new LinkedList<PathSegment>();
	  	boolean done = false;
	  	int direction = 1; //1 is forward, -1 is backwards
	  	Point start = null;
	  	if(segs.isEmpty()) {
	  		done = true;
	  	}
	  	// The walk begins with the first segment of the combined list, a's first when a has any;
	  	// direction 1 uses segments as stored and -1 flipped.
	  	PathSegment seg = segs.isEmpty() ? null : segs.get(0);
	  	Debugger.print("Starting");
	  	while(!done) {
	  		if(direction == 1) {
				// Each visited segment is removed from segs, so it cannot be picked again.
				newPath.add(segs.remove(segs.indexOf(seg)));
	  		} else {
				newPath.add(segs.remove(segs.indexOf(seg)).flip());
	  		}

	  		Point endPoint = null;
	  		// Type 0 is a line, which also covers segments made from Close objects; 1 is a quad
	  		// and 2 a cubic.
	  		switch(seg.type) {
	  		case 0:
	  			Line l = (Line) seg.object;
  				if(start == null) {
  					start = new Point(l.x1, l.y1);
  				}
	  			if(direction == 1) {
	  				endPoint = new Point(l.x2, l.y2);
	  			} else {
	  				endPoint = new Point(l.x1, l.y1);
	  			}
	  			break;
	  		case 1:
	  			QuadraticBezier q = (QuadraticBezier) seg.object;
  				if(start == null) {
  					start = new Point(q.x1, q.y1);
  				}
	  			if(direction == 1) {
	  				endPoint = new Point(q.x3, q.y3);
	  			} else {
	  				endPoint = new Point(q.x1, q.y1);
	  			}
	  			break;
	  		case 2:
	  			CubicBezier c = (CubicBezier) seg.object;
  				if(start == null) {
  					start = new Point(c.x1, c.y1);
  				}
	  			if(direction == 1) {
	  				endPoint = new Point(c.x4, c.y4);
	  			} else {
	  				endPoint = new Point(c.x1, c.y1);
	  			}
	  			break;
	  		}
	  		Point intersection = null;
	  		// Only intersections closer than 5 units to the current end count, and the nearest of
	  		// them is used.
	  		float minDist = 5;
	  		for(int i = 0; i < intersections.size(); i++) {
	  			Point test = intersections.get(i);
	  			float d = UsefulMethods.dist(test.x, test.y, endPoint.x, endPoint.y);
	  			if(d < minDist) {
	  				minDist = d;
	  				intersection = test;
	  			}
	  		}
	  		if(intersection != null) {
	  			Debugger.print("At Intersection");
	  			List<PathSegment> possibles = new LinkedList<PathSegment>();
	  			for(PathSegment p : segs) {
	  				Point e = null;
	  		  		Point s = null;
	  				switch(p.type) {
	  		  		case 0:
	  		  			Line l = (Line) p.object;
	  		  			e = new Point(l.x2, l.y2);
	  			  		s = new Point(l.x1, l.y1);
	  		  			break;
	  		  		case 1:
	  		  			QuadraticBezier q = (QuadraticBezier) p.object;
	  		  			e = new Point(q.x3, q.y3);
	  			  		s = new Point(q.x1, q.y1);
	  		  			break;
	  		  		case 2:
	  		  			CubicBezier c = (CubicBezier) p.object;
	  		  			e = new Point(c.x4, c.y4);
	  			  		s = new Point(c.x1, c.y1);
	  		  			break;
	  		  		}
	  				if(UsefulMethods.dist(intersection.x, intersection.y, s.x, s.y) < 5) {
	  					possibles.add(p);
	  				} else if(UsefulMethods.dist(intersection.x, intersection.y, e.x, e.y) < 5) {
	  					possibles.add(p);
	  				}
	  			}
	  			if(possibles.isEmpty()) {
	  				break;
	  			}
	  			Debugger.print("Possibles = " + possibles);
	  			// The first candidate in list order is taken; sd and ed decide which of its ends
	  			// touches the intersection and so the walking direction.
	  			PathSegment nextSeg = possibles.get(0);
  				Point e = null;
  		  		Point s = null;
  		  		switch(nextSeg.type) {
  		  		case 0:
  		  			Line l = (Line) nextSeg.object;
  		  			e = new Point(l.x2, l.y2);
  			  		s = new Point(l.x1, l.y1);
  		  			break;
  		  		case 1:
  		  			QuadraticBezier q = (QuadraticBezier) nextSeg.object;
  		  			e = new Point(q.x3, q.y3);
  			  		s = new Point(q.x1, q.y1);
  		  			break;
  		  		case 2:
  		  			CubicBezier c = (CubicBezier) nextSeg.object;
  		  			e = new Point(c.x4, c.y4);
  			  		s = new Point(c.x1, c.y1);
  		  			break;
  		  		}
  		  		float sd = UsefulMethods.dist(intersection.x, intersection.y, s.x, s.y);
  		  		float ed = UsefulMethods.dist(intersection.x, intersection.y, e.x, e.y);
	  			if(sd < ed) {
	  				direction = 1;
	  			} else {
	  				direction = -1;
	  			}
  		  		if(direction == 1) {
  		  			if(start.x == s.x && start.y == s.y) {
  		  		  		if(direction == 1) {
  		  		  			newPath.add(seg);
    	  		  		} else {
    	  		  			newPath.add(seg.flip());
    	  		  		}
  		  				break;
  		  			}
  		  		} else {
  		  			if(start.x == e.x && start.y == e.y) {
	  		  		  	if(direction == 1) {
		  		  			newPath.add(seg);
  	  		  			} else {
  	  		  				newPath.add(seg.flip());
  	  		  			}
  		  				break;
  		  			}
  		  		}
  		  		seg = nextSeg;
	  		} else {
	  			Debugger.print("Not at Intersection");
	  			Point ed = null;
	  			switch(seg.type) {
		  		case 0:
		  			Line l = (Line) seg.object;
		  			if(direction != 1) {
		  				ed = new Point(l.x1, l.y1);
		  			} else {
		  				ed = new Point(l.x2, l.y2);
		  			}
		  			break;
		  		case 1:
		  			QuadraticBezier q = (QuadraticBezier) seg.object;
		  			if(direction != 1) {
		  				ed = new Point(q.x1, q.y1);
		  			} else {
		  				ed = new Point(q.x3, q.y3);
		  			}
		  			break;
		  		case 2:
		  			CubicBezier c = (CubicBezier) seg.object;
		  			if(direction != 1) {
		  				ed = new Point(c.x1, c.y1);
		  			} else {
		  				ed = new Point(c.x4, c.y4);
		  			}
		  			break;
	  			}
	  			// Looks for an unused segment joined exactly (by float equality) to the current
	  			// end; if several match, the last one found is used; with none, the walk ends.
	  			seg = null;
	  			for(PathSegment p : segs) {
	  				switch(p.type) {
	  		  		case 0: {
	  		  			Line l = (Line) p.object;
	  		  			Point e = new Point(l.x2, l.y2);
	  		  			Point s = new Point(l.x1, l.y1);
	  		  			if(direction == 1) {
	  		  				if(s.x == ed.x && s.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			} else {
	  		  				if(e.x == ed.x && e.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			}
	  		  			break;
	  		  		}
	  		  		case 1: {
	  		  			QuadraticBezier q = (QuadraticBezier) p.object;
	  		  			Point e = new Point(q.x3, q.y3);
	  		  			Point s = new Point(q.x1, q.y1);
	  		  			if(direction == 1) {
	  		  				if(s.x == ed.x && s.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			} else {
	  		  				if(e.x == ed.x && e.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			}
	  		  			break;
	  		  		}
	  		  		case 2: {
	  		  			CubicBezier c = (CubicBezier) p.object;
	  		  			Point e = new Point(c.x4, c.y4);
	  		  			Point s = new Point(c.x1, c.y1);
	  		  			if(direction == 1) {
	  		  				if(s.x == ed.x && s.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			} else {
	  		  				if(e.x == ed.x && e.y == ed.y) {
	  		  					seg = p;
	  		  				}
	  		  			}
	  		  			break;
	  		  		}
	  		  		}
	  			}
	  			if(seg == null) {
	  				Debugger.print("seg == null");
	  				done = true;
	  				continue;
	  			} else {
	  				Debugger.print("seg is NOT null");
	  			}
	  		}
	  	}

	   return PathTracer.createPathFromSegments(newPath);
	}

	/**
	 * Builds a path from segments in order. The first segment opens with a moveTo at its start;
	 * after that, a segment starting within 5 units of the previous end continues with its own
	 * control and end points, and one starting farther away closes the current subpath and opens a
	 * new one at its start. With previous end (10, 0), a line from (12, 0) continues (distance 2)
	 * while one from (20, 0) starts a new subpath (distance 10). The last subpath is not closed
	 * here, and an empty list gives an empty path.
	 */
	public static PathTracer createPathFromSegments(List<PathSegment> segs) {
		PathTracer path = new PathTracer();
		boolean starting = true;
		Point lastPoint = null;
		for(PathSegment p : segs) {
			switch(p.type) {
			case 0:
				Line l = (Line) p.object;
				if(starting) {
					starting = false;
					path.moveTo(l.x1, l.y1);
					path.lineTo(l.x2, l.y2);
				} else {
					float d = UsefulMethods.dist(lastPoint.x, lastPoint.y, l.x1, l.y1);
					Debugger.print("d = " + d);
					if(d > 5) {
						path.close();
						path.moveTo(l.x1, l.y1);
						path.lineTo(l.x2, l.y2);
					} else {
						path.lineTo(l.x2, l.y2);
					}
				}
				lastPoint = new Point(l.x2, l.y2);
				break;
			case 1:
				QuadraticBezier q = (QuadraticBezier) p.object;
				if(starting) {
					starting = false;
					path.moveTo(q.x1, q.y1);
					path.quadTo(q.x2, q.y2, q.x3, q.y3);
				} else {
					float d = UsefulMethods.dist(lastPoint.x, lastPoint.y, q.x1, q.y1);
					Debugger.print("d = " + d);
					if(d > 5) {
						path.close();
						path.moveTo(q.x1, q.y1);
						path.quadTo(q.x2, q.y2, q.x3, q.y3);
					} else {
						path.quadTo(q.x2, q.y2, q.x3, q.y3);
					}
				}
				lastPoint = new Point(q.x3, q.y3);
				break;
			case 2:
				CubicBezier c = (CubicBezier) p.object;
				if(starting) {
					starting = false;
					path.moveTo(c.x1, c.y1);
					path.cubicTo(c.x2, c.y2, c.x3, c.y3, c.x4, c.y4);
				} else {
					float d = UsefulMethods.dist(lastPoint.x, lastPoint.y, c.x1, c.y1);
					Debugger.print("d = " + d);
					if(d > 5) {
						path.close();
						path.moveTo(c.x1, c.y1);
						path.cubicTo(c.x2, c.y2, c.x3, c.y3, c.x4, c.y4);
					} else {
						path.cubicTo(c.x2, c.y2, c.x3, c.y3, c.x4, c.y4);
					}
				}
				lastPoint = new Point(c.x4, c.y4);
				break;
			}
		}
		return path;
	}

	/**
	 * Walks the objects of a and b into one new list that switches from one path to the other at
	 * intersection points, then rebuilds it as a single-list path. a and b lose their recorded
	 * objects here, since their parts lists are cleared; their native paths are not touched.
	 */
	public static PathTracer walkAB(PathTracer a, PathTracer b, List<Point> intersections) {
		Debugger.print("walking");
		List<List<PathObject>> aParts = a.parts;
		List<List<PathObject>> bParts = b.parts;
		List<PathObject> aObjects = new LinkedList<PathObject>();
		List<PathObject> bObjects = new LinkedList<PathObject>();
		List<PathObject> cObjects = new LinkedList<PathObject>();
		for(List<PathObject> list : aParts) {
			for(PathObject o : list) {
				aObjects.add(o);
			}
		}
		for(List<PathObject> list : bParts) {
			for(PathObject o : list) {
				bObjects.add(o);
			}
		}
		aParts.clear();
		bParts.clear();
		PathTracer.walkAB(aObjects, bObjects, cObjects, intersections, 0, null);
		PathTracer c = new PathTracer();
		c.parts.add(cObjects);
		c.reconstruct();
		return c;
	}

	/**
	 * Recursive walk: mode 0 reads aObjects and mode 1 bObjects. With a start point, objects are
	 * first dropped up to and including the one ending within 2 units of it. Objects are then
	 * appended to cObjects in order; one ending within 2 units of an intersection is appended and
	 * the walk recurses into the other path, starting after the same point, with copies of the
	 * remaining lists. cObjects is shared by every level.
	 */
	private static void walkAB(List<PathObject> aObjects, List<PathObject> bObjects, List<PathObject> cObjects, List<Point> intersections, int mode, Point start) {
		if(mode == 0) { //walking along A
			if(start != null) { //rewind to right after last recorded intersection
				for(int i = 0, size = aObjects.size(); i < size; i++) {
					PathObject p = aObjects.remove(0);
					size--;
					float[] data = p.getData();
					if(data != null && data.length >= 2) {
						Point last = new Point(data[data.length - 2], data[data.length - 1]);
						if(UsefulMethods.dist(start.x, start.y, last.x, last.y) < 2) {
							break;
						}
					}
				}
			}
			for(int i = 0, size = aObjects.size(); i < size && !aObjects.isEmpty(); i++) {
				PathObject p = aObjects.remove(0);
				size--;
				float[] data = p.getData();
				if(data != null && data.length >= 2) {
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					boolean isIntersection = false;
					int k = 0;
					if(k < intersections.size()) {
						Point intersection = intersections.get(k);
						if(UsefulMethods.dist(intersection.x, intersection.y, last.x, last.y) < 2) {
							isIntersection = true;
							cObjects.add(p);
							List<PathObject> newAList = new LinkedList<PathObject>();
							List<PathObject> newBList = new LinkedList<PathObject>();
							for(PathObject a : aObjects) {
								newAList.add(a);
							}
							for(PathObject b : bObjects) {
								newBList.add(b);
							}
							walkAB(newAList, newBList, cObjects, intersections, 1, intersection);
						}
					}
					if(!isIntersection) {
						cObjects.add(p);
					}
				} else {
					cObjects.add(p);
				}
			}
		} else {
			if(start != null) { //rewind to right after last recorded intersection
				for(int i = 0, size = bObjects.size(); i < size; i++) {
					PathObject p = bObjects.remove(0);
					size--;
					float[] data = p.getData();
					if(data != null && data.length >= 5) {
						Point last = new Point(data[data.length - 2], data[data.length - 1]);
						if(UsefulMethods.dist(start.x, start.y, last.x, last.y) < 2) {
							break;
						}
					}
				}
			}
			for(int i = 0, size = bObjects.size(); i < size && !bObjects.isEmpty(); i++) {
				PathObject p = bObjects.remove(0);
				size--;
				float[] data = p.getData();
				if(data != null && data.length >= 2) {
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					boolean isIntersection = false;
					for(int k = 0; k < intersections.size(); k++) {
						Point intersection = intersections.get(k);
						if(UsefulMethods.dist(intersection.x, intersection.y, last.x, last.y) < 2) {
							isIntersection = true;
							cObjects.add(p);
							List<PathObject> newAList = new LinkedList<PathObject>();
							List<PathObject> newBList = new LinkedList<PathObject>();
							for(PathObject a : aObjects) {
								newAList.add(a);
							}
							for(PathObject b : bObjects) {
								newBList.add(b);
							}
							walkAB(newAList, newBList, cObjects, intersections, 0, intersection);
							break;
						}
					}
					if(!isIntersection) {
						cObjects.add(p);
					}
				} else {
					cObjects.add(p);
				}
			}
		}
	}

	/**
	 * Even-odd test against the polygon through getMoveablePoints, control points included,
	 * joining each point to the next across subpath boundaries; no edge runs from the last point
	 * back to the first. The ray runs from (x, y) to (-Float.MAX_VALUE, 0), and fewer than two
	 * points give false.
	 */
	public boolean contains(float x, float y) {
		boolean inside = false;
		Point xy = new Point(x, y);
		List<Point> points = getMoveablePoints();
		if(points.size() >= 2) {
			int intersections = 0;
			Line ray = new Line(xy, new Point(-Float.MAX_VALUE, 0));
			for(int i = 0; i < points.size() - 1; i++) {
				Line line = new Line(points.get(i), points.get(i + 1));
				boolean collision = ray.intersectSegments(line);
				if(collision) {
					intersections++;
				}
			}
			// odd number of crossings means the point is inside
			inside = intersections % 2 != 0;

		}
		return inside;
	}

	/**
	 * Shoelace sum over getMoveablePoints, control points included, wrapping from the last point
	 * to the first. For (0, 0), (10, 0), (10, 10) the terms are 0, 100 and 0, so the area is 50
	 * and the result true. A zero area, including an empty path, also gives true.
	 */
	public boolean isCCW() {

		List<Point> points = getMoveablePoints();

		double area = 0;
		int n = points.size();
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += (points.get(i).x) * (points.get(j).y);
			area -= (points.get(i).y) * (points.get(j).x);
		}
		area /= 2;
		return (area >= 0);
	}

	/**
	 * The negation of isCCW, so a path with zero area is never CW.
	 */
	public boolean isCW() {
		boolean direction = isCCW();
		return !direction;
	}

	/**
	 * Converts each inner list to PathSegments with explicit starts: last and start reset to (0,
	 * 0) for every list, a MoveTo moves both, and each line, quad or cubic runs from last to its
	 * end. A Close adds a line back to start tagged PathObject.CLOSE, which is 0 like
	 * PathSegment.LINE, so it is handled as a line everywhere. Shapes produce no segments. [M(0,
	 * 0), L(10, 0), Z] gives lines (0, 0)-(10, 0) and (10, 0)-(0, 0).
	 */
	public synchronized LinkedList<PathSegment> getPathSegments() {
		LinkedList<PathSegment> segments = new LinkedList<PathSegment>();
		synchronized(parts) {
			for(int i = 0; i < parts.size(); i++) {
				Point last = new Point(0, 0);
				Point start = last;
				List<PathObject> pathList = parts.get(i);
				for(int j = 0; j < pathList.size(); j++) {
					PathObject path = pathList.get(j);
					float[] data = path.getData();
					switch(path.type) {
					case PathObject.MOVE_TO :
						last = new Point(data[0], data[1]);
						start = last;
						break;
					case PathObject.LINE_TO :
						segments.add(new PathSegment(new Line(last.x, last.y, data[0], data[1]), 0));
						last = new Point(data[0], data[1]);
						break;
					case PathObject.QUAD_TO :
						segments.add(new PathSegment(new QuadraticBezier(last.x, last.y, data[0], data[1], data[2], data[3]), 1));
						last = new Point(data[2], data[3]);
						break;
					case PathObject.CUBIC_TO :
						segments.add(new PathSegment(new CubicBezier(last.x, last.y, data[0], data[1], data[2], data[3], data[4], data[5]), 2));
						last = new Point(data[4], data[5]);
						break;
					case PathObject.CLOSE :
						segments.add(new PathSegment(new Line(last.x, last.y, start.x, start.y), PathObject.CLOSE));
						last = start;
						break;
					}
				}
			}
			return segments;
		}
	}

	/**
	 * The same segments, reversed as a chain when isCW reports false, returned in a new
	 * LinkedList.
	 */
	public LinkedList<PathSegment> getPathSegmentsCW() {
		List<PathSegment> segs = getPathSegments();
		PathSegmentChain chain = new PathSegmentChain(segs);
		if(!isCW()) {
			chain.flip();
		}
		LinkedList<PathSegment> returnSegs = new LinkedList<PathSegment>();
  		for(PathSegment seg : chain.segs) {
  			returnSegs.add(seg);
  		}
 		return returnSegs;
	}

	/**
	 * Marks each segment of a IN (-1) when its point at t = 0.5 lies inside b's filled native path
	 * and OUT (1) otherwise, then does the same for b's segments against a. Regions are clipped to
	 * the Camera.screen_w by Camera.screen_h rectangle and coordinates truncated to ints, so
	 * anything off that area counts as outside. The labels only describe whole segments when the
	 * paths were cut at their crossings first, as callers do with cutPathsAtIntersections.
	 */
	private static void labelPathSegments(PathTracer a, PathTracer b, List<PathSegment> aSegs, List<PathSegment> bSegs) {
  		//loop through A
  		Region bRegion = new Region();
  		bRegion.setPath(b, new Region(new android.graphics.Rect(0, 0, Camera.screen_w, Camera.screen_h)));
  		for(PathSegment seg : aSegs) {
  			Point p = null;
  			switch(seg.type) {
	  		case 0:
	  			p = ((Line) seg.object).getPointAtT(0.5f);
	  			break;
	  		case 1:
	  			p = ((QuadraticBezier) seg.object).getPointAtT(0.5f);
	  			break;
	  		case 2:
	  			p = ((CubicBezier) seg.object).getPointAtT(0.5f);
	  			break;
  			}
  			if(bRegion.contains((int) p.x, (int) p.y)) {
  				seg.location = -1;
  			} else {
  				seg.location = 1;
  			}
  		}
  		Region aRegion = new Region();
  		aRegion.setPath(a, new Region(new android.graphics.Rect(0, 0, Camera.screen_w, Camera.screen_h)));
  		for(PathSegment seg : bSegs) {
  			Point p = null;
  			switch(seg.type) {
	  		case 0:
	  			p = ((Line) seg.object).getPointAtT(0.5f);
	  			break;
	  		case 1:
	  			p = ((QuadraticBezier) seg.object).getPointAtT(0.5f);
	  			break;
	  		case 2:
	  			p = ((CubicBezier) seg.object).getPointAtT(0.5f);
	  			break;
  			}
  			if(aRegion.contains((int) p.x, (int) p.y)) {
  				seg.location = -1;
  			} else {
  				seg.location = 1;
  			}
  		}
	}

    /**
     * Draws each segment in the colour getPaint gives for its label, gray while unlabelled.
     */
    public void drawSegments(Canvas canvas) {
        List<PathSegment> segs = getPathSegments();
        for (PathSegment ps : segs) {
            ps.draw(canvas);
        }
    }

    /**
     * Labels this path's segments against b and draws them, blue inside b and red outside.
     */
    public void labelAndDrawSegments(Canvas canvas, PathTracer b) {
        List<PathSegment> segs = getPathSegments();
        labelPathSegments(this, b, segs, b.getPathSegments());
        for (PathSegment ps : segs) {
            ps.draw(canvas);
        }

    }

    /**
     * Computes a minus b while drawing debug marks onto canvas: both paths are closed, cut at
     * their crossings and labelled, then a's segments outside b and b's segments inside a are
     * grouped into chains of exactly joined segments. Chains are stitched alternately from a and b
     * by nearest end points, and each result is closed. a and b themselves are changed by the
     * closing and cutting.
     */
    public static PathTracer testDifference(PathTracer a, PathTracer b, Canvas canvas) {
        a.close();
        b.close();


        List<Intersection> intersections =  cutPathsAtIntersections(a, b);
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        List<PathSegmentChain> aChains = new LinkedList<PathSegmentChain>();
        List<PathSegmentChain> aIslands = new LinkedList<PathSegmentChain>();

        // A chain breaks when the next kept segment does not join exactly or when an excluded
        // segment intervenes. A chain goes to aIslands only when it began at the list start or at
        // a break and ended at a break or at the list end with no excluded segment touching it;
        // every other chain goes to aChains.
        PathSegmentChain aChain = new PathSegmentChain();
        boolean refresh = true;
        boolean island = true;
        PathSegment lastSeg = null;
        for (PathSegment seg : aSegs) {
            if (seg.location == 1) {
                if (lastSeg == null) {
                    aChain.add(seg);
                } else {
                    Point lastEnd = lastSeg.getEnd();
                    Point thisStart = seg.getStart();
                    if (lastEnd.x != thisStart.x || lastEnd.y != thisStart.y) {
                        if (!aChain.isEmpty()) {
                            if (island) {
                                aIslands.add(aChain);
                            } else {
                                aChains.add(aChain);
                            }
                        }
                        aChain = new PathSegmentChain();
                        island = true;
                    }
                    aChain.add(seg);
                }
                lastSeg = seg;
                refresh = true;
            } else {
                if (refresh) {
                    lastSeg = null;
                    if (!aChain.isEmpty()) {
                        aChains.add(aChain);
                    }
                    aChain = new PathSegmentChain();
                    refresh = false;
                    island = false;
                }
            }
        }
        if (!aChain.isEmpty()) {
            if (island) {
                aIslands.add(aChain);
            } else {
                aChains.add(aChain);
            }
        }




        // The same grouping for b, keeping its segments inside a.
        List<PathSegmentChain> bChains = new LinkedList<PathSegmentChain>();
        List<PathSegmentChain> bIslands = new LinkedList<PathSegmentChain>();

        island = true;
        PathSegmentChain bChain = new PathSegmentChain();
        lastSeg = null;
        refresh = true;
        for (PathSegment seg : bSegs) {
            if (seg.location == -1) {
                if (lastSeg == null) {
                    bChain.add(seg);
                } else {
                    Point lastEnd = lastSeg.getEnd();
                    Point thisStart = seg.getStart();
                    if (lastEnd.x != thisStart.x || lastEnd.y != thisStart.y) {
                        if (!bChain.isEmpty()) {
                            if (island) {
                                bIslands.add(bChain);
                            } else {
                                bChains.add(bChain);
                            }
                        }
                        bChain = new PathSegmentChain();
                        island = true;
                    }
                    bChain.add(seg);
                }
                lastSeg = seg;
                refresh = true;
            } else {
                if (refresh) {
                    lastSeg = null;
                    if (!bChain.isEmpty()) {
                        bChains.add(bChain);
                    }
                    bChain = new PathSegmentChain();
                    refresh = false;
                    island = false;
                }
            }
        }
        if (!bChain.isEmpty()) {
            if (island) {
                bIslands.add(bChain);
            } else {
                bChains.add(bChain);
            }
        }


        PathTracer mainPath;

        // With no a chain touching the cut, the result is every b chain plus all islands, each
        // closed as its own subpath.
        if (aChains.isEmpty()) {
            mainPath = new PathTracer();
            for (PathSegmentChain chain : bChains) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : aIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : bIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            return mainPath;
        }
        // Likewise, with no b chain the a chains and all islands form the result.
        if (bChains.isEmpty()) {
            mainPath = new PathTracer();
            for (PathSegmentChain chain : aChains) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : aIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain chain : bIslands) {
                PathTracer pth = createPathFromSegments(chain.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            return mainPath;
        }


        //Find best path to start search
        PathSegmentChain aStart = aChains.get(0);
        PathSegmentChain chain = aChains.get(aChains.size() - 1);

        PathSegmentChain bStart = bChains.get(0);
        PathSegmentChain bEnd = bChains.get(bChains.size() - 1);

        // The b chain whose start or end lies nearest the end of the first a chain is chosen; flip
        // records that its end was the nearer one.
        Point p = aStart.getEnd();
        PathSegmentChain closest = null;

        boolean flip = false; //True is flipped
        float min = 0f;
        for (PathSegmentChain chain1 : bChains) {
            Point s = chain1.getStart();
            Point e = chain1.getEnd();
            if (s == null || e == null) {
                continue;
            }

            float sd = UsefulMethods.dist(s.x, s.y, p.x, p.y);
            float ed = UsefulMethods.dist(e.x, e.y, p.x, p.y);
            if (closest == null) {
                if (sd < ed) {
                    closest = chain1;
                    flip = false;
                    min = sd;
                } else {
                    closest = chain1;
                    flip = true;
                    min = ed;
                }
            } else {
                if(sd < min || ed < min) {
                    if (sd < ed) {
                        closest = chain1;
                        flip = false;
                        min = sd;
                    } else {
                        closest = chain1;
                        flip = true;
                        min = ed;
                    }
                }
            }
        }

        if (closest == null) {
            mainPath = new PathTracer();
        } else {
            // Reversing the list and every chain makes the b chains run the other way before the
            // chosen one is rotated to the front.
            if (flip) {
                Collections.reverse(bChains);
                for (PathSegmentChain chain1 : bChains) {
                    chain1.flip();
                }
            }

            // Rotating by minus its index moves closest to position 0 while keeping the cyclic
            // order.
            Collections.rotate(bChains, -bChains.indexOf(closest));

            List<PathSegment> segments = new LinkedList<PathSegment>();
            int i = 0;
            Point lastEndPoint = null;
            PathSegmentChain chain1;
            List<List<PathSegment>> paths = new LinkedList<List<PathSegment>>();


            // Debug paints: a translucent red fill for the result, cyan strokes for a's chains,
            // green for b's chains and magenta circles at the crossings.
            Paint red = new Paint( Paint.ANTI_ALIAS_FLAG);
            red.setStyle(Paint.Style.FILL);
            red.setColor(Color.RED);
            red.setStrokeWidth(10f);
            red.setAlpha(150);
            red.setStrokeCap(Paint.Cap.ROUND);


            Paint red2 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red2.setStyle(Paint.Style.STROKE);
            red2.setColor(Color.CYAN);
            red2.setStrokeWidth(10f);
            red2.setStrokeCap(Paint.Cap.ROUND);

            Paint red3 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red3.setStyle(Paint.Style.STROKE);
            red3.setColor(Color.GREEN);
            red3.setStrokeWidth(10f);
            red3.setStrokeCap(Paint.Cap.ROUND);


            Paint red4 = new Paint( Paint.ANTI_ALIAS_FLAG);
            red4.setStyle(Paint.Style.STROKE);
            red4.setColor(Color.MAGENTA);
            red4.setStrokeWidth(10f);
            red4.setStrokeCap(Paint.Cap.ROUND);


            for (PathSegmentChain ch : aChains) {
                for (PathSegment ps : ch.segs) {
                    ps.draw(canvas, red2);
                }
            }
            for (PathSegmentChain ch : bChains) {
                for (PathSegment ps : ch.segs) {
                    ps.draw(canvas, red3);
                }
            }

            // Even turns take from aChains and odd turns from bChains; each turn takes the chain
            // whose start is nearest the last end point, and a gap of more than 30 units ends the
            // current outline and starts a new one in paths.
            while (!aChains.isEmpty() || !bChains.isEmpty()) {
                if (i % 2 == 0) {
                    if (!aChains.isEmpty()) {
                        chain1 = null;
                        if(lastEndPoint != null) {
                            PathSegmentChain closest2 = null;

                            min = 0f;
                            for (PathSegmentChain c: aChains) {
                                Point s = c.getStart();
                                if(s != null) {
                                    float sd = UsefulMethods.dist(s.x, s.y, lastEndPoint.x, lastEndPoint.y);
                                    if(closest2 == null || sd < min) {
                                        min = sd;
                                        closest2 = c;
                                    }
                                }
                            }

                            if(closest2 != null) {
                                Debugger.print("min = " + min);
                                if (min > 30f) {
                                    paths.add(segments);
                                    segments = new LinkedList<PathSegment>();
                                }

                                chain1 = aChains.remove(aChains.indexOf(closest2));
                            } else {
                                aChains.remove(0);
                            }

                        } else {
                            chain1 = aChains.remove(0);
                        }



                        if (chain1 != null) {
                            for (PathSegment seg : chain1.segs) {
                                segments.add(seg);
                            }
                            lastEndPoint = chain1.getEnd();
                        }
                    }
                } else {
                    if (!bChains.isEmpty()) {
                        chain1 = null;
                        if (lastEndPoint != null) {

                            PathSegmentChain closest2 = null;

                            min = 0f;
                            for (PathSegmentChain c: bChains) {
                                Point s = c.getStart();
                                if(s != null) {
                                    float sd = UsefulMethods.dist(s.x, s.y, lastEndPoint.x, lastEndPoint.y);
                                    if(closest2 == null || sd < min) {
                                        min = sd;
                                        closest2 = c;
                                    }
                                }
                            }

                            if(closest2 != null) {
                                Debugger.print("min = " + min);
                                if (min > 30f) {
                                    paths.add(segments);
                                    segments = new LinkedList<PathSegment>();
                                }

                                chain1 = bChains.remove(bChains.indexOf(closest2));
                            } else {
                                bChains.remove(0);
                            }


                        } else {
                            chain1 = bChains.remove(0);
                        }

                        if (chain1 != null) {

                            for (PathSegment seg : chain1.segs) {
                                segments.add(seg);
                            }
                            lastEndPoint = chain1.getEnd();
                        }
                        // Stay on the B side without advancing the turn counter
                        if (flip && chain1 == bStart || !flip && chain1 == bEnd) {
                            continue;
                        }
                    }
                }
                i++;
            }

            paths.add(segments);

            PathSegmentChain ch;
            PathTracer pth;

            // The first outline becomes the main path; the remaining outlines, then the b and a
            // islands, are added as closed subpaths.
            mainPath = createPathFromSegments(paths.remove(0));
            mainPath.close();
            List<PathSegment> pts;
            for (int pt = 0; pt < paths.size(); pt++) {
                pts = paths.get(pt);

                ch = new PathSegmentChain();
                for(PathSegment ps : pts) {
                    ch.add(ps);
                }

                pth = createPathFromSegments(ch.segs);
                pth.close();
                mainPath.addPath(pth);
            }


            for (PathSegmentChain isle : bIslands) {
                pth = createPathFromSegments(isle.segs);
                pth.close();
                mainPath.addPath(pth);
            }
            for (PathSegmentChain isle : aIslands) {
                pth = createPathFromSegments(isle.segs);
                pth.close();
                mainPath.addPath(pth);
            }

            canvas.drawPath(mainPath, red);
            for(Intersection inter : intersections) {
                canvas.drawCircle(inter.point.x, inter.point.y, 5f, red4);
            }
        }

        return mainPath;
    }


    /**
     * Runs a boolean operation on copies: set deep-copies a and b into pa and pb, so the inputs
     * keep their state even though testBooleanOp changes the paths it is given. The cases match
     * the UNION, INTERSECT, DIFFERENCE and XOR values, and any other op gives null.
     */
    public static PathTracer booleanOp(PathTracer a, PathTracer b, final int op) {
        PathTracer pa = new PathTracer();
        PathTracer pb = new PathTracer();
        pa.set(a);
        pb.set(b);

        PathTracer path = null;
        switch (op) {
            case 0: {
                // Intersection keeps the parts of each path inside the other.
                path = testBooleanOp(pa, pb, -1, -1);
                path.close();
                break;
            }
            case 1: {
                // Union keeps the parts of each path outside the other.
                path = testBooleanOp(pa, pb, 1, 1);
                path.close();
                break;
            }
            case 2: {
                // Difference keeps a's parts outside b and b's parts inside a.
                path = testBooleanOp(pa, pb, 1, -1);
                path.close();
                break;
            }
            case 3: {
                // XOR joins a minus b with b minus a; pa and pb are refreshed in between because
                // the first run changed them.
                PathTracer dif = testBooleanOp(pa, pb, 1, -1);
                pa.set(a);
                pb.set(b);
                PathTracer rDiff = testBooleanOp(pa, pb, -1, 1);
                path = new PathTracer();
                dif.close();
                rDiff.close();
                path.set(dif);
                path.addPath(rDiff);
                break;
            }
        }
        return path;
    }


    /**
     * Cuts a and b at their crossings, labels every segment in or out of the other shape, keeps
     * a's segments labelled aIO and b's labelled bIO, and chains what is kept into one path. Both
     * paths are changed: a closing line and a close are added and they are rebuilt from cut
     * segments. When only one side keeps segments, those are used in their existing order.
     */
    public static PathTracer testBooleanOp(PathTracer a, PathTracer b, int aIO, int bIO) {
        a.addCloseLine();
        b.addCloseLine();

        Debugger.print("A");
        cutPathsAtIntersections(a, b);
        Debugger.print("B");
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        Debugger.print("C");
        List<PathSegment> newASegs = new LinkedList<PathSegment>();
        for (PathSegment p : aSegs) {
            if (p.location == aIO) {
                newASegs.add(p);
            }
        }
        aSegs = (newASegs);

        List<PathSegment> newBSegs = new LinkedList<PathSegment>();
        for (PathSegment p : bSegs) {
            if (p.location == bIO) {
                newBSegs.add(p);
            }
        }
        bSegs = (newBSegs);

        PathTracer tracer;
        List<PathSegment> segs;
        PathSegment lastSeg;
        if (aSegs.isEmpty() && bSegs.isEmpty()) {
            tracer = new PathTracer();
        } else if (aSegs.isEmpty() && !bSegs.isEmpty()) {
            tracer = createPathFromSegments(bSegs);
        } else if (!aSegs.isEmpty() && bSegs.isEmpty()) {
            tracer = createPathFromSegments(aSegs);
        } else {
            // Greedy chaining: starting from a's first kept segment, each round takes the
            // remaining segment from either side whose start or end lies nearest the current end,
            // reversing it when its end is the nearer one. One segment is removed per round, so
            // the loop ends, and createPathFromSegments then splits the result wherever a gap
            // exceeds 5 units.
            lastSeg = aSegs.get(0);
            aSegs.remove(0);

            Debugger.print("D");

            segs = new LinkedList<PathSegment>();
            segs.add(lastSeg);
            while (!aSegs.isEmpty() || !bSegs.isEmpty()) {
                Point end = lastSeg.getEnd();

                List<PathSegment> segList;
                PathSegment closest = null;
                float min = 0f;
                boolean flip = false; //True is flipped
                segList = aSegs;
                for (PathSegment p : aSegs) {
                    Point oStart = p.getStart();
                    Point oEnd = p.getEnd();

                    float es = UsefulMethods.dist(end.x, end.y, oStart.x, oStart.y);
                    float ee = UsefulMethods.dist(end.x, end.y, oEnd.x, oEnd.y);
                    // A later candidate wins only when strictly nearer, so on equal distances the
                    // earlier candidate and a's segments are kept. With current end (10, 0), a
                    // candidate starting at (10, 0) gives es = 0 and is taken unreversed.
                    if (closest == null || es < min || ee < min) {
                        closest = p;
                        min = Math.min(es, ee);
                        if (ee < es) {
                            flip = true;
                        } else {
                            flip = false;
                        }
                        segList = aSegs;
                    }
                }

                for (PathSegment p : bSegs) {
                    Point oStart = p.getStart();
                    Point oEnd = p.getEnd();


                    float es = UsefulMethods.dist(end.x, end.y, oStart.x, oStart.y);
                    float ee = UsefulMethods.dist(end.x, end.y, oEnd.x, oEnd.y);
                    if (closest == null || es < min || ee < min) {
                        closest = p;
                        min = Math.min(es, ee);
                        if (ee < es) {
                            flip = true;
                        } else {
                            flip = false;
                        }
                        segList = bSegs;
                    }
                }

                if (closest != null) {
                    segList.remove(closest);
                    if (flip) {
                        closest = closest.flip();
                    }
                    segs.add(closest);
                    lastSeg = closest;
                }
            }

            tracer = createPathFromSegments(segs);
        }
        return tracer;
    }
    
    /**
     * Makes the path explicitly closed: a line from the end of its last subpath, stepping over a
     * trailing Close, back to that subpath's start is added, the path is rebuilt from segments and
     * then closed. The rebuild turns existing Close objects into lines and drops shapes.
     */
    private void addCloseLine() {
		Point start = getStartPoint();
		Point end = getEndPoint(false);
		
		List<PathSegment> segs = getPathSegments();
		segs.add(new PathSegment(new Line(end, start), 0));
		set(createPathFromSegments(segs));
		
		close();
	}


    /**
     * Debug view: cuts a and b at their crossings, which changes both, labels the segments and
     * strokes each green when inside the other path and red when outside, 4 units wide.
     */
    public static void testBool(Canvas canvas, PathTracer a, PathTracer b) {
        Paint in = new Paint(Paint.ANTI_ALIAS_FLAG);
        in.setStyle(Paint.Style.STROKE);
        in.setStrokeWidth(4f);
        in.setColor(Color.GREEN);

        Paint out = new Paint(Paint.ANTI_ALIAS_FLAG);
        out.set(in);
        out.setColor(Color.RED);

        cutPathsAtIntersections(a, b);
        List<PathSegment> aSegs = a.getPathSegments();
        List<PathSegment> bSegs = b.getPathSegments();
        labelPathSegments(a, b, aSegs, bSegs);

        for (PathSegment seg : aSegs) {
            canvas.drawPath(seg.getPath(), seg.location == -1 ? in : out);
        }
        for (PathSegment seg : bSegs) {
            canvas.drawPath(seg.getPath(), seg.location == -1 ? in : out);
        }
    }

    private static PathTracer createPathFromSegments(List<PathSegmentChain> aChains, List<PathSegmentChain> bChains, List<PathSegmentChain> aIslands, List<PathSegmentChain> bIslands) {
        PathTracer tracer = new PathTracer();


        return null;
    }


    /**
     * Binary layout, every int 4 bytes big-endian as ByteBuffer writes by default: the number of
     * inner lists, then for each list its object count followed by each object's own save output,
     * a 4-byte type tag and its points. One list [M, L] starts 00 00 00 01, 00 00 00 02, then the
     * MoveTo tag 00 00 00 01.
     */
    public synchronized void save(FileOutputStream fo) throws IOException {
    	synchronized (parts) {
    		// Integer.SIZE / Byte.SIZE is 32 / 8 = 4 bytes.
    		fo.write(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(parts.size()).array());
            for (List<PathObject> pathList : parts) {
                fo.write(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(pathList.size()).array());
                for (PathObject path : pathList) {
                    path.save(fo);
                }
            }
    	}
    }

    /**
     * Reads the layout written by save(FileOutputStream) and rebuilds the native path with
     * reconstruct at the end. buffer must hold at least 4 bytes and start at position 0; it is
     * rewound after every int so it can be reused. parts is replaced here by a plain LinkedList
     * rather than the synchronized wrapper the field starts with. An end of stream where a count
     * should begin returns at once, without reconstruct.
     */
    public synchronized void load(InputStream buf, ByteBuffer buffer) throws IOException {
        parts = new LinkedList<List<PathObject>>();
        
        int read = buf.read();
        buffer.put((byte) read);
        if (read == -1) {
            return;
        }

        for (int i = 1; i < Integer.SIZE / Byte.SIZE; i++) {
            buffer.put((byte) buf.read());
        }
        buffer.rewind();

        // Bytes 00 00 00 02 give 2 inner lists.
        int byteSize = buffer.getInt();
        buffer.rewind();

        Debugger.print("paths = " + byteSize);
        for (int i = 0; i < byteSize; i++) {
            List<PathObject> objects = new LinkedList<PathObject>();

            read = buf.read();
            buffer.put((byte) read);
            if (read == -1) {
                return;
            }

            for (int j = 1; j < Integer.SIZE / Byte.SIZE; j++) {
                buffer.put((byte) buf.read());
            }
            buffer.rewind();

            int count = buffer.getInt();
            buffer.rewind();

            Debugger.print("pos = " + count);
            for (int j = 0; j < count; j++) {
                load(buf, buffer, objects);
            }
            parts.add(objects);
        }

        reconstruct();
    }

    /**
     * Reads one object: its 4-byte type tag, then one point for a MoveTo or LineTo, two for a
     * QuadTo, three for a CubicTo and none for a Close, each filled by Point.load from the same
     * stream and buffer. Any other tag reads no points and adds nothing to objects.
     */
    public void load(InputStream buf, ByteBuffer buffer, List<PathObject> objects) throws IOException {

        int read = buf.read();
        buffer.put((byte) read);
        if (read == -1) {
            return;
        }

        for (int j = 1; j < Integer.SIZE / Byte.SIZE; j++) {
            buffer.put((byte) buf.read());
        }
        buffer.rewind();

        int type = buffer.getInt();
        buffer.rewind();

        Debugger.print("type = " + type);
        int points = 0;
        switch (type) {
            case PathObject.CLOSE: {
                points = 0;
                break;
            }
            case PathObject.MOVE_TO: {
                points = 1;
                break;
            }
            case PathObject.LINE_TO: {
                points = 1;
                break;
            }
            case PathObject.QUAD_TO: {
                points = 2;
                break;
            }
            case PathObject.CUBIC_TO: {
                points = 3;
                break;
            }
        }


        Debugger.print("points = " + points);
        Point[] pts = new Point[points];
        for (int p = 0; p < points; p++) {
            Point pn = new Point(0f, 0f);
            pn.load(buf, buffer);
            pts[p] = pn;
        }
        switch (type) {
            case PathObject.CLOSE: {
                objects.add(new Close());
                break;
            }
            case PathObject.MOVE_TO: {
                objects.add(new MoveTo(pts[0].x, pts[0].y));
                break;
            }
            case PathObject.LINE_TO: {
                objects.add(new LineTo(pts[0].x, pts[0].y));
                break;
            }
            case PathObject.QUAD_TO: {
                objects.add(new QuadTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y));
                break;
            }
            case PathObject.CUBIC_TO: {
                objects.add(new CubicTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y, pts[2].x, pts[2].y));
                break;
            }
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

        /**
         * Flattens to the line from the current point back to the subpath start, then copies
         * start's values into last, so the two stay separate objects.
         */
        @Override
        public LinkedList<Line> getLineSegments(Point start, Point last) {
            LinkedList<Line> lines = new LinkedList<>();

            lines.add(new Line(last, start));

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

    /**
     * A straight segment holding only its end point a; its start is whatever comes before it in
     * the list.
     */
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

        /**
         * One line from last to a, then last takes a's coordinates.
         */
        @Override
        public LinkedList<Line> getLineSegments(Point start, Point last) {
            LinkedList<Line> lines = new LinkedList<>();

            lines.add(new Line(last, a));

            last.x = a.x;
            last.y = a.y;

            return lines;
        }

        @Override
        public void save(FileOutputStream fo) throws IOException {
            //type, 4 bytes
            fo.write(ByteBuffer.allocate(4).putInt(LINE_TO).array());
            a.save(fo);
        }

        /**
         * PostScript x y lineto, with y passed through EPSUtils.flip.
         */
        @Override
        public void toEPS(FileWriter writer) throws IOException {
            writer.write(""+a.x+" "+EPSUtils.flip(a.y)+" "+"lineto");
            writer.write(System.getProperty("line.separator"));
        }

        @Override
        public void save(FileWriter writer) throws IOException {
            writer.write("L: "+a.x+" "+a.y);
        }
    }

    /**
     * A cubic segment with control points a and b and end point c; its start comes from the
     * previous object.
     */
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
            // The chord count is the control polygon's length divided by quality, truncated: sides
            // of 10, 10 and 10 give 30 / 4 = 7 lines. A polygon shorter than quality gives none,
            // but last still moves to c.
            int segments = (int) (mag / quality);

            // The first line starts at the caller's last point; Line copies the coordinates, so
            // the update to last below does not move it.
            Point l = last;
            for(int i = 0; i < segments; i++) {
                Point t = curve.getPointAtT((float) i / segments);
                lines.add(new Line(l, t));
                l = t;
            }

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
            // PostScript curveto takes both controls and then the end, each y passed through
            // EPSUtils.flip.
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

    /**
     * An arc of the ellipse inside oval, from startAngle through sweepAngle degrees, holding the
     * RectF it was given. It has no getPoints or getLineSegments override, so the editing and
     * intersection code do not see it.
     */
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
            // Only the two corners are mapped; the angles are not changed by the matrix.
            float[] points = new float[]{oval.left, oval.top,
                    oval.right, oval.bottom };
            matrix.mapPoints(points);

            oval.set(
                    points[0],
                    points[1],
                    points[2],
                    points[3]
            );
        }

        @Override
        public PathObject copy() {
            return new Arc(new RectF(
                    oval.left,
                    oval.top,
                    oval.right,
                    oval.bottom
            ), startAngle, sweepAngle);
        }

        @Override
        public String toSVG() {
            // Its own path element of two elliptical arcs of half the sweep each, so a full turn
            // still draws; like addArc, a sweep past 360 degrees draws the whole oval.
            float rx = oval.width() / 2f, ry = oval.height() / 2f, sweep = Math.max(-360, Math.min(360, sweepAngle));
            String d = "";
            for (int i = 0; i <= 2; i++) {
                // For oval (0, 0, 20, 20), start 0 and sweep 90, the three points are at 0, 45 and
                // 90 degrees: (20, 10), about (17.07, 17.07) and (10, 20).
                double a = Math.toRadians(startAngle + sweep * i / 2f);
                d += (i == 0 ? "M" : " A" + rx + "," + ry + " 0 0," + (sweep > 0 ? 1 : 0) + " ")
                        + (oval.centerX() + rx * (float) Math.cos(a)) + "," + (oval.centerY() + ry * (float) Math.sin(a));
            }
            return "<path d=\"" + d + "\"/>\n";
        }

        @Override
        public void addToPath(final PathTracer path) {
            path.addArc(oval, startAngle, sweepAngle);
        }
    }

    /**
     * Returns a new path in which each line, quad and cubic is cut at evenly spaced parameter
     * values, times of them, times being the segment's length divided by length, truncated: a line
     * of length 25 with length 10 gives times 2 and cuts at t = 1/3 and 2/3. A segment shorter
     * than length is copied whole. Shapes are left out and this path is not changed.
     */
    public PathTracer cutUp(float length){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            Point lastPoint = null;
            for (List<PathObject> lp : parts) {
                for (PathObject p : lp) {
                    // Objects without points are skipped here, except Close, which the CLOSE case
                    // below copies.
                    List<Point> pts = p.getPoints();
                    if (pts == null && p.type != PathObject.CLOSE) {
                        continue;
                    }
                    switch (p.type) {
                        case PathObject.CLOSE:
                            temp.close();
                            // After a close lastPoint is cleared, so the next segment is measured
                            // from (0, 0).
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

                            if (lastPoint == null) {
                                lastPoint = new Point(0, 0);
                            }

                            Line line = new Line(lastPoint, first);
                            int times = (int) (line.getLength() / length);

                            if(times != 0) {
                                List<Float> ts = new LinkedList<>();
                                for (int i = 0; i < times; i++)
                                    ts.add((i + 1) / (float) (times + 1));

                                float fts[] = new float[ts.size()];
                                for (int i = 0; i < fts.length; i++)
                                    fts[i] = ts.get(i);

                                LinkedList<Line> cut = line.cut(fts);

                                // Only each piece's end is used; each piece starts where the
                                // previous one was drawn to.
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

                            int times = (int) (quad.getLength() / length);

                            if(times != 0) {
                                List<Float> ts = new LinkedList<>();
                                for (int i = 0; i < times; i++)
                                    ts.add((i + 1) / (float) (times + 1));

                                float fts[] = new float[ts.size()];
                                for (int i = 0; i < fts.length; i++)
                                    fts[i] = ts.get(i);

                                LinkedList<QuadraticBezier> cut = quad.cut(fts);

                                // Each piece is appended through its control (x2, y2) and end (x3,
                                // y3).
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
     * Smooths joints in place: where a curve follows a curve, the previous curve's end point moves
     * to the centre between the control before the joint and the first control after it, so both
     * handles line up through the joint. A previous quad with control (0, 10) followed by a
     * control at (10, 10) gets its end moved to (5, 10). Lines and moves are untouched, and the
     * native path is not rebuilt here; reconstruct does that.
     */
    public void smooth(){
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                PathObject lastObject = null;
                for (PathObject p : l) {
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

                                            Line line = new Line(a2, first);

                                            Point center = line.getCenter();

                                            // b2 is the previous quad's stored end point, changed
                                            // in place through the live Point from getPoints.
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
                    lastObject = p;
                }
            }
        }
    }

    /**
     * Returns a new path in which each line, quad or cubic can be preceded by two zero-length
     * quads at a corner: pb is the point just before the segment's first point in
     * getMoveablePoints order and pa the one before that, and the quads are added when
     * Line.distanceFromLine puts pb more than 2 from the line from pa to that first point. Shapes
     * are dropped and this path is unchanged.
     */
    public PathTracer replaceCornersWithCurves(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = new Point(0, 0);
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null && p.type != PathObject.CLOSE) {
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

                            int i = getPointIndex(first);

                            if(i > -1) {
                                Point pa = getMoveablePoint(i - 2);
                                Point pb = getMoveablePoint(i - 1);

                                Line ab = null;

                                if(pa != null && pb != null)
                                    ab = new Line(pa, first);

                                if(ab != null && Line.distanceFromLine(ab, pb) > 2) {
                                    // Both quads have control and end at pb, so they draw nothing
                                    // extra but add two objects ending at the corner.
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                    temp.quadTo(pb.x, pb.y, pb.x, pb.y);
                                }
                            }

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
     * Returns a new path in which every LineTo becomes a cubic with controls at t = 0.33 and 0.66
     * along the line, so a line from (0, 0) to (30, 0) becomes cubicTo(9.9, 0, 19.8, 0, 30, 0).
     * Quads and cubics are copied, shapes dropped, and after a Close the next line is measured
     * from (0, 0).
     */
    public PathTracer replaceLinesWithCurves(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = null;
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null && p.type != PathObject.CLOSE) {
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
     * Produces the same output as replaceLinesWithCurves: the loop body is identical, turning
     * lines into cubics and copying quads and cubics.
     */
    public PathTracer removeUselessObjects(){
        PathTracer temp = new PathTracer();
        synchronized (parts) {
            for (List<PathObject> l : parts) {
                Point lastPoint = null;
                for (PathObject p : l) {
                    List<Point> pts = p.getPoints();
                    if (pts == null && p.type != PathObject.CLOSE) {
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
     * Average distance between the two paths sampled at equal fractions of their lengths, stepping
     * the fraction by 0.05 from 0 to 1. Each PathMeasure covers only its path's first contour, not
     * forced closed. Identical paths give 0, and the value grows as the shapes drift apart.
     */
    public float compare(final PathTracer pb){
        PathMeasure pma = new PathMeasure(this, false);
        PathMeasure pmb = new PathMeasure(pb, false);

        float la = pma.getLength();
        float lb = pmb.getLength();

        float error = 0;
        int times = 0;

        float accuracy = 0.05f;
        float posA[] = new float[2];
        float posB[] = new float[2];

        for (float i = 0; i <= 1; i += accuracy) {
            pma.getPosTan(i * la, posA, null);
            pmb.getPosTan(i * lb, posB, null);

            float d = UsefulMethods.dist(posA[0], posA[1], posB[0], posB[1]);
            error += d;
            times++;
        }

        return error / times;
    }

    /**
     * Appends p after this path as segments: PathSegmentChain.concat adds a bridging line when the
     * gap from this end to p's start exceeds 5 units, then the path is rebuilt from the joined
     * chain, turning closes into lines and dropping shapes.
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
     * Writes newpath and then one PostScript line per object; shapes write nothing, and no stroke
     * or fill operator is added here.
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
     * Text block read back by the PathTracer(String, BufferedReader) constructor: a PATH line, one
     * line per object, then END-PATH. Shape objects leave an empty line, which the reader ignores.
     */
    public void save(FileWriter writer) throws IOException {
        synchronized (parts) {
            writer.write("PATH");
            writer.write(System.getProperty("line.separator"));

            for (List<PathObject> paths : parts) {
                for (PathObject p : paths) {
                    p.save(writer);
                    writer.write(System.getProperty("line.separator"));
                }
            }

            writer.write("END-PATH");
            writer.write(System.getProperty("line.separator"));
        }
    }

	/**
	 * Starts a subpath at point; it draws no line of its own.
	 */
	private class MoveTo extends PathObject{
		Point point;
		public MoveTo(float x, float y){
			type = PathObject.MOVE_TO;
			point = new Point(x,y);
		}

		public float[] getData(){
			return new float[]{point.x, point.y};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{point.x, point.y};
			matrix.mapPoints(points);
			point.x = points[0];
			point.y = points[1];
		}

		@Override
		public PathObject copy() {
			return new MoveTo(point.x,point.y);
		}

		@Override
		public String toSVG() {
			return "M"+point.x+","+point.y;
		}

		@Override
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(point);
			return points;
		}

		@Override
		public void addToPath(PathTracer path) {
			path.moveTo(point.x, point.y);
		}

		/**
		 * Moves both start and last to this point in place and returns null, so the next object
		 * flattens from here and a later Close returns here.
		 */
		@Override
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			start.x = point.x;
			start.y = point.y;
			last.x = point.x;
			last.y = point.y;
			return null;
		}

		@Override
		public void save(FileOutputStream fo) throws IOException {
			fo.write(ByteBuffer.allocate(4).putInt(MOVE_TO).array());
			point.save(fo);
		}

		@Override
		public void toEPS(FileWriter writer) throws IOException {
			writer.write(point.x+" "+EPSUtils.flip(point.y)+" "+"moveto");
			writer.write(System.getProperty("line.separator"));
		}

		@Override
		public void save(FileWriter writer) throws IOException {
			writer.write("M: " + point.x + " " + point.y);
		}
	}

	/**
	 * A quadratic segment from the previous object's end through controlPoint to endPoint.
	 */
	private class QuadTo extends PathObject{
		@Override
		public PathObject copy() {
			return new QuadTo(controlPoint.x,controlPoint.y,endPoint.x,endPoint.y);
		}
		@Override
		public String toSVG() {
			return "Q"+controlPoint.x+","+controlPoint.y+","+endPoint.x+","+endPoint.y;
		}
		@Override
		public List<Point> getPoints() {
			List<Point> points = new LinkedList<Point>();
			points.add(controlPoint);
			points.add(endPoint);
			return points;
		}
		@Override
		public void addToPath(PathTracer path) {
			path.quadTo(controlPoint.x,controlPoint.y,endPoint.x,endPoint.y);
		}
		Point controlPoint, endPoint;
		public QuadTo(float x1, float y1, float x2, float y2){
			type = PathObject.QUAD_TO;
			controlPoint = new Point(x1,y1);
			endPoint = new Point(x2,y2);
		}

		public float[] getData(){
			return new float[]{controlPoint.x, controlPoint.y, endPoint.x, endPoint.y};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{controlPoint.x, controlPoint.y, endPoint.x, endPoint.y};
			matrix.mapPoints(points);
			controlPoint.x = points[0];
			controlPoint.y = points[1];
			endPoint.x = points[2];
			endPoint.y = points[3];
		}

		@Override
		public LinkedList<Line> getLineSegments(Point start, Point last){
			LinkedList<Line> segs = new LinkedList<Line>();
			QuadraticBezier curve = new QuadraticBezier(last.x,last.y,controlPoint.x,controlPoint.y,endPoint.x,endPoint.y);
			Line lastToControl = new Line(last,controlPoint);
			Line controlToEnd = new Line(controlPoint,endPoint);
			float mag = lastToControl.getLength()+controlToEnd.getLength();
			// The same chord-count rule as CubicTo over the two control-polygon sides: 6 + 8 = 14
			// gives 3 lines with quality 4.
			int segments = (int) (mag / quality);
			Point previous = last;
			for(int i=0;i<segments;i++){
				Point pointOnCurve = curve.getPointAtT((float)i/(float)segments);
				segs.add(new Line(previous, pointOnCurve));
				previous = pointOnCurve;
			}
			last.x = endPoint.x;
			last.y = endPoint.y;
			return segs;
		}

		@Override
		public void save(FileOutputStream fo) throws IOException {
			fo.write(ByteBuffer.allocate(4).putInt(QUAD_TO).array());
			controlPoint.save(fo);
			endPoint.save(fo);
		}

		@Override
		public void toEPS(FileWriter writer) throws IOException {
			// PostScript has no quadratic operator, so this writes curveto with the first control
			// at controlPoint and the second control and the end both at endPoint, each y passed
			// through EPSUtils.flip.
			writer.write(controlPoint.x+" "+EPSUtils.flip(controlPoint.y)+" "+endPoint.x+" "+EPSUtils.flip(endPoint.y)+" "+endPoint.x+" "+EPSUtils.flip(endPoint.y)+" "+"curveto");
			writer.write(System.getProperty("line.separator"));
		}

		@Override
		public void save(FileWriter writer) throws IOException {
			writer.write("Q: " + controlPoint.x + " " + controlPoint.y + " " + endPoint.x + " " + endPoint.y);
		}
	}

	/**
	 * A whole ellipse inside oval, with dir holding the CW/CCW flag as 0 or 1.
	 */
	private class Oval extends PathObject{
		@Override
		public PathObject copy() {
			return new Oval(new RectF(oval.left,oval.top,oval.right,oval.bottom),dir);
		}
		@Override
		public String toSVG() {
			return "<ellipse cx=\""+oval.centerX()+"\" cy=\""+oval.centerY()+"\" rx=\""
					+ (oval.width()/2f)+"\" ry=\""+(oval.height()/2f)+"\"/>\n";
		}
		@Override
		public void addToPath(PathTracer path) {
			// Replayed with Direction.CCW whatever dir holds.
			path.addOval(oval,Direction.CCW);
		}
		RectF oval;
		float dir;
		public Oval(RectF oval, float dir){
			type = PathObject.OVAL;
			this.oval = oval;
			this.dir = dir;
		}
		public float[] getData(){
			return new float[]{oval.left, oval.top, oval.right, oval.bottom, dir};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{oval.left, oval.top, oval.right, oval.bottom };
			matrix.mapPoints(points);
			oval.set(points[0],points[1],points[2],points[3]);
		}
	}

	/**
	 * An axis-aligned rectangle with its CW/CCW flag.
	 */
	private class Rect extends PathObject{
		@Override
		public PathObject copy() {
			return new Rect(new RectF(rect.left,rect.top,rect.right,rect.bottom),dir);
		}
		@Override
		public String toSVG() {
			return "<rect x= \""+rect.left+"\" y=\""+rect.top+"\" width=\""+rect.width()+"\" height=\""+rect.height()+"\"/>\n";
		}
		@Override
		public void addToPath(PathTracer path) {
			path.addRect(rect,Direction.CCW);
		}
		RectF rect;
		float dir;
		public Rect(RectF rect, float dir){
			type = PathObject.RECT;
			this.rect = rect;
			this.dir = dir;
		}
		public Rect(float left, float top, float right, float bottom, float dir){
			type = PathObject.RECT;
			rect = new RectF(left,top,right,bottom);
			this.dir = dir;
		}
		public float[] getData(){
			return new float[]{rect.left, rect.top, rect.right, rect.bottom, dir};
		}

		@Override
		public void transform(Matrix matrix) {
			float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom };
			matrix.mapPoints(points);
			rect.set(points[0],points[1],points[2],points[3]);
		}
	}

	/**
	 * A rounded rectangle with eight radii, an (x, y) pair per corner, and its CW/CCW flag.
	 */
	private class RoundRect extends PathObject{
		@Override
		public PathObject copy() {
			// The radii are copied value by value, so the copy does not share the array.
			return new RoundRect(new RectF(rect.left,rect.top,rect.right,rect.bottom),
								new float[]{radii[0],radii[1],radii[2],radii[3],radii[4],radii[5],radii[6],radii[7]}, dir);
		}
		@Override
		public String toSVG() {
			// Its own path element, clockwise from the top edge with one elliptical arc per corner;
			// radii holds an (x, y) pair per corner from the top-left, clockwise.
			return "<path d=\"M"+(rect.left+radii[0])+","+rect.top+" H"+(rect.right-radii[2])
					+" A"+radii[2]+","+radii[3]+" 0 0,1 "+rect.right+","+(rect.top+radii[3])+" V"+(rect.bottom-radii[5])
					+" A"+radii[4]+","+radii[5]+" 0 0,1 "+(rect.right-radii[4])+","+rect.bottom+" H"+(rect.left+radii[6])
					+" A"+radii[6]+","+radii[7]+" 0 0,1 "+rect.left+","+(rect.bottom-radii[7])+" V"+(rect.top+radii[1])
					+" A"+radii[0]+","+radii[1]+" 0 0,1 "+(rect.left+radii[0])+","+rect.top+" Z\"/>\n";
		}
		@Override
		public void addToPath(PathTracer path) {
			path.addRoundRect(rect,radii,Direction.CCW);
		}
		RectF rect;
		float[] radii;
		float dir;
		public RoundRect(RectF rect, float[] radii, float dir){
			type = PathObject.ROUND_RECT;
			this.rect = rect;
			this.radii = radii;
			this.dir = dir;
		}
		public RoundRect(RectF rect, float rx, float ry, float dir){
			type = PathObject.ROUND_RECT;
			this.rect = rect;
			this.radii = new float[]{rx,ry,rx,ry,rx,ry,rx,ry};
			this.dir = dir;
		}
		public float[] getData(){
			return new float[]{rect.left, rect.top, rect.right, rect.bottom, radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7], dir};
		}

		@Override
		public void transform(Matrix matrix) {
			// Radii go through mapVectors as lengths, so a translation in the matrix moves the
			// rectangle but not the radii, while scale and rotation apply to both.
			float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom, radii[0],
					radii[1], radii[2], radii[3], radii[4],radii[5], radii[6], radii[7] };
			matrix.mapPoints(points, 0, points, 0, 2);
			matrix.mapVectors(points, 4, points, 4, 4);
			rect.set(points[0],points[1],points[2],points[3]);
			radii[0] = points[4];
			radii[1] = points[5];
			radii[2] = points[6];
			radii[3] = points[7];
			radii[4] = points[8];
			radii[5] = points[9];
			radii[6] = points[10];
			radii[7] = points[11];
		}
	}

	/**
	 * A Point that forwards draw, move and rotate to its listener, which must be non-null for
	 * those calls.
	 */
	private class SmartPoint extends Point{
		private SmartPointActionListener listener;
		public SmartPoint(int x, int y, SmartPointActionListener listener){
			super(x,y);
			this.listener = listener;
		}
		public void draw(Canvas canvas){
			listener.draw(canvas);
		}
		public void move(float newX, float newY){
			listener.onMove(newX, newY);
		}
		public void rotate(float angle){
			listener.onRotate(angle);
		}
	}

	private interface SmartPointActionListener{
		void onMove(float x, float y);
		void onRotate(float angle);
		void draw(Canvas canvas);
	}

	/**
	 * One segment with an explicit start point, used by the cutting, labelling and boolean code.
	 * object holds a Line, QuadraticBezier or CubicBezier as type says, and location holds the
	 * in/out label set by labelPathSegments.
	 */
	public static class PathSegment{

		/**
		 * IN means inside the other path, OUT outside and UNDEFINED not labelled yet; LINE, QUAD
		 * and CUBIC are the type codes the casts below follow.
		 */
		public static final int UNDEFINED = 0;
		public static final int IN = -1;
		public static final int OUT = 1;
		public static final int LINE = 0;
		public static final int QUAD = 1;
		public static final int CUBIC = 2;
		private int location = UNDEFINED;
		private Object object;
		private int type = LINE;
		/**
		 * Cache for getPath, built on first use.
		 */
		private PathTracer path = null;
		public PathSegment(Object object, int type){
			this.object = object;
			this.type = type;
		}
		/**
		 * Returns a new segment running the other way, with the control points reversed too; this
		 * segment is unchanged and the new one is unlabelled.
		 */
		public PathSegment flip(){
			PathSegment flipped = null;
			switch(type){
			case LINE:
				Line l = (Line) object;
				flipped = new PathSegment(new Line(l.x2,l.y2,l.x1,l.y1), LINE);
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				flipped = new PathSegment(new QuadraticBezier(qb.x3,qb.y3,qb.x2,qb.y2,qb.x1,qb.y1), QUAD);
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				flipped = new PathSegment(new CubicBezier(cb.x4,cb.y4,cb.x3,cb.y3,cb.x2,cb.y2,cb.x1,cb.y1), CUBIC);
				break;
			}
			return flipped;
		}
		public void draw(Canvas canvas, Paint paint){
			switch(type){
			case LINE:
				Line l = (Line)object;
				canvas.drawLine(l.x1, l.y1, l.x2, l.y2, paint);
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				Path path = new Path();
				path.moveTo(qb.x1, qb.y1);
				path.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
				canvas.drawPath(path, paint);
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				Path pat = new Path();
				pat.moveTo(cb.x1, cb.y1);
				pat.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
				canvas.drawPath(pat, paint);
				break;
			}
		}
		public void draw(Canvas canvas){
			switch(type){
			case LINE:
				Line l = (Line)object;
				canvas.drawLine(l.x1, l.y1, l.x2, l.y2, getPaint());
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				Path path = new Path();
				path.moveTo(qb.x1, qb.y1);
				path.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
				canvas.drawPath(path, getPaint());
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				Path pat = new Path();
				pat.moveTo(cb.x1, cb.y1);
				pat.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
				canvas.drawPath(pat, getPaint());
				break;
			}
		}
		/**
		 * Gray when unlabelled, blue for IN, red for OUT, stroked 5 units wide; a new Paint is
		 * made on every call.
		 */
		private Paint getPaint(){
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(5f);
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			if(location == UNDEFINED){
				paint.setColor(Color.GRAY);
			}else if(location == IN){
				paint.setColor(Color.BLUE);
			}else {
				paint.setColor(Color.RED);
			}
			return paint;
		}
		/**
		 * A new Point at the segment's first point, or null for an unknown type.
		 */
		public Point getStart(){
			Point p = null; 
			switch(type){
			case LINE:
				Line l = (Line)object;
				p = new Point(l.x1, l.y1);
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				p = new Point(qb.x1, qb.y1);
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				p = new Point(cb.x1, cb.y1);
				break;
			}
			return p;
		}
		public Point getEnd(){
			Point p = null; 
			switch(type){
			case LINE:
				Line l = (Line)object;
				p = new Point(l.x2, l.y2);
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				p = new Point(qb.x3, qb.y3);
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				p = new Point(cb.x4, cb.y4);
				break;
			}
			return p;
		}
		/**
		 * Not an ordering: 1 when both segments have the same type and exactly equal points, -1
		 * when one is the exact reverse of the other, 0 otherwise.
		 */
		public int compareTo(PathSegment ps) {
			int compare = 0;
			if(type == ps.type){
				switch(type){
				case LINE:
					Line l = (Line)object;
					Line l2 = (Line)ps.object;
					if(l.x1 == l2.x1 && l.y1 == l2.y1 && l.x2 == l2.x2 && l.y2 == l2.y2)
						compare = 1;
					else if(l.x1 == l2.x2 && l.y1 == l2.y2 && l.x2 == l2.x1 && l.y2 == l2.y1)
						compare = -1;
					break;
				case QUAD:
					QuadraticBezier qb = (QuadraticBezier)object;
					QuadraticBezier qb2 = (QuadraticBezier)ps.object;
					if(qb.x1 == qb2.x1 && qb.y1 == qb2.y1 && qb.x2 == qb2.x2 && qb.y2 == qb2.y2 && qb.x3 == qb2.x3 && qb.y3 == qb2.y3)
						compare = 1;
					else if(qb.x1 == qb2.x3 && qb.y1 == qb2.y3 && qb.x3 == qb2.x1 && qb.y3 == qb2.y1 && qb.x2 == qb2.x2 && qb.y2 == qb2.y2)
						compare = -1;
					break;
				case CUBIC:
					CubicBezier cb = (CubicBezier)object;
					CubicBezier cb2 = (CubicBezier)ps.object;
					if(cb.x1 == cb2.x1 && cb.y1 == cb2.y1 && cb.x2 == cb2.x2 && cb.y2 == cb2.y2 && cb.x3 == cb2.x3 && cb.y3 == cb2.y3 && cb.x4 == cb2.x4 && cb.y4 == cb2.y4)
						compare = 1;
					else if(cb.x1 == cb2.x4 && cb.y1 == cb2.y4 && cb.x4 == cb2.x1 && cb.y4 == cb2.y1 && cb.x2 == cb2.x3 && cb.y2 == cb2.y3 && cb.x3 == cb2.x2 && cb.y3 == cb2.y2)
						compare = -1;
					break;
				}
			}
			return compare;
		}
		/**
		 * Builds a one-segment PathTracer once and returns the same object afterwards, so later
		 * changes to the segment's geometry are not reflected.
		 */
		public PathTracer getPath() {
			if(path == null){
				path = new PathTracer();
				switch(type){
				case LINE:
					Line l2 = (Line)object;
					path.moveTo(l2.x1, l2.y1);
					path.lineTo(l2.x2, l2.y2);
					break;
				case QUAD:
					QuadraticBezier qb2 = (QuadraticBezier)object;
					path.moveTo(qb2.x1, qb2.y1);
					path.quadTo(qb2.x2, qb2.y2, qb2.x3, qb2.y3);
					break;
				case CUBIC:
					CubicBezier cb2 = (CubicBezier)object;
					path.moveTo(cb2.x1, cb2.y1);
					path.cubicTo(cb2.x2, cb2.y2, cb2.x3, cb2.y3, cb2.x4, cb2.y4);			
					break;
				}
			}
			return path;
		}

		/*
		 splits this segment at the given point and returns the resulting pieces
		  */
		public List<PathSegment> cut(Point p){
			// The pieces come from the geometry's own cut(Point), each wrapped with the same type
			// and unlabelled.
			List<PathSegment> pathSegments = new LinkedList<PathSegment>();
			switch(type){
			case LINE:
				Line l = (Line)object;
				List<Line> lines = l.cut(p);
				for(Line lineSegment : lines){
					pathSegments.add(new PathSegment(lineSegment, PathSegment.LINE));
				}
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				List<QuadraticBezier> quadraticBeziers = qb.cut(p);
				for(QuadraticBezier qbSegment : quadraticBeziers){
					pathSegments.add(new PathSegment(qbSegment, PathSegment.QUAD));
				}
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				List<CubicBezier> cubicBeziers = cb.cut(p);
				for(CubicBezier cbSegment : cubicBeziers){
					pathSegments.add(new PathSegment(cbSegment, PathSegment.CUBIC));
				}
				break;
			}
			return pathSegments;
		}

		/**
		 * dist is passed on as the tolerance of the geometry's own getClosestPoint; an unknown
		 * type gives null.
		 */
		public Point getClosestPoint(Point p, float dist) {
			Point point = null;
			switch(type){
			case LINE:
				Line l = (Line)object;
				point = l.getClosestPoint(p, dist);
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				point = qb.getClosestPoint(p, dist);
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				point = cb.getClosestPoint(p, dist);
				break;
			}
			return point;
		}

		public float getLength() {
			float length = 0;
			switch(type){
			case LINE:
				Line l = (Line)object;
				length = l.getLength();
				break;
			case QUAD:
				QuadraticBezier qb = (QuadraticBezier)object;
				length = qb.getLength();
				break;
			case CUBIC:
				CubicBezier cb = (CubicBezier)object;
				length = cb.getLength();
				break;
			}
			return length;
		}
	}
	
	/**
	 * An ordered run of segments used to cut, join and reverse paths.
	 */
	private static class PathSegmentChain{
		
		List<PathSegment> segs = new LinkedList<PathSegment>();
		
		public PathSegmentChain(){}

		/**
		 * Keeps the list it is given, not a copy, so cut and add change the caller's list.
		 */
		public PathSegmentChain(List<PathSegment> segs) {
			this.segs = segs;
		}
		
		/**
		 * Splits the segment whose closest point to p is nearest, replacing it in place by its
		 * pieces so the order is kept. Segments that report no closest point within dist are
		 * ignored, and with none left nothing changes.
		 */
		public void cut(Point p, float dist){
			PathSegment target = null;
			float minDist = 0;
			for(PathSegment seg: segs){
				Point closestPoint = seg.getClosestPoint(p, dist);
				if(closestPoint != null){
					float dist2 = UsefulMethods.dist(p.x, p.y, closestPoint.x, closestPoint.y);
					if(target == null || dist2 < minDist){
						target = seg;
						minDist = dist2;
					}
				}
			}
			if(target != null){
				List<PathSegment> pathSegments = target.cut(p);
				// indexOf finds the first segment equal to target; PathSegment does not override
				// equals, so that is target itself.
				int index = segs.indexOf(target);
				segs.remove(index);
				for(int i=0;i<pathSegments.size();i++){
					segs.add(index+i, pathSegments.get(i));
				}
			}
		}

		public void add(PathSegment ps) {
			segs.add(ps);
		}
		
		/**
		 * Adds a bridging line from this chain's end to pathSegs' start when they are more than 5
		 * units apart, then appends its segments, shared rather than copied.
		 */
		public void concat(PathSegmentChain pathSegs){
			//add a bridge in between
			if(!segs.isEmpty()){
				Point p = getEnd();
				Point p2 = pathSegs.getStart();
				if(UsefulMethods.dist(p.x, p.y, p2.x, p2.y) > 5)
				segs.add(new PathSegment(new Line(p, p2), PathSegment.LINE));
			}
			for(PathSegment ps : pathSegs.segs){
				segs.add(ps);
			}
		}
		
		/**
		 * Reverses the held list in place with Collections.reverse, which also reorders a list a
		 * caller passed in, then swaps in a new list of flipped segments.
		 */
		public void flip(){
			List<PathSegment> flipSegs = new LinkedList<PathSegment>();
			Collections.reverse(segs);
			for(PathSegment seg : segs){
				flipSegs.add(seg.flip());
			}
			segs = flipSegs;
		}

		/**
		 * null for an empty chain.
		 */
		public Point getStart() {
			return segs.isEmpty() ? null : segs.get(0).getStart();
		}
		
		public Point getEnd() {
			return segs.isEmpty() ? null : segs.get(segs.size() - 1).getEnd();
		}

		public boolean isEmpty() {
			return segs.isEmpty();
		}
	}
}
