package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a parallel record of every drawing call in parts alongside the native Path, so the
 * geometry can be read back, copied, transformed and saved; every override updates parts first and
 * then calls super so the two stay in step.
 */
public class PathTracer extends Path implements Comparable<PathTracer>{

	public static final int UNION = 1;
	public static final int INTERSECT = 0;
	public static final int DIFFERENCE = 2;
	public static final int XOR = 3;

	private Object Point;
	public int id = 0;
	/**
	 * True when the next segment has no current point: set at construction, after close() and
	 * after any add* call, so lineTo, quadTo and cubicTo insert a MoveTo(0, 0) first.
	 */
	private boolean start = true;
	private Point lastPoint = new Point(0,0);
	private Point lastMove = new Point(0, 0);
	/**
	 * Each inner list is one subpath: moveTo, addPath and the add* shape methods start a new list,
	 * while line, curve and close calls append to the last list.
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<List<PathObject>>());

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

		protected float quality = 4;

		public abstract void transform(Matrix matrix);
		public abstract float[] getData();
		public abstract void addToPath(PathTracer paths);
		public abstract PathObject copy();
		public abstract String toSVG();
		public List<Point> getPoints() {
			return null;
		}
		public LinkedList<Line> getLineSegments(Point p, Point last) {
			return null;
		}
		public void save(FileOutputStream fo) throws IOException{}

		public void toEPS(FileWriter writer) throws IOException {}

		public void save(FileWriter writer) throws IOException {
		}

	}

	public PathTracer(){

	}

	/**
	 * Reads lines until "END-PATH" or end of stream; the first argument is not used. Lines whose
	 * numbers fail to parse, or that have too few values, are skipped without error, and unknown
	 * prefixes are ignored.
	 */
	public PathTracer(String line, BufferedReader reader) throws IOException {
		String s;
		boolean done = false;
		while(!done) {
			s = reader.readLine();
			if(s == null || s.startsWith("END-PATH")) break;
			if(s.startsWith("M: ")) {
				String[] parts = s.split("M: ");
				if(parts.length > 1) {
					parts = parts[1].trim().split(" ");
					if(parts.length > 1) {
						String d1String = parts[0].trim();
						String d2String = parts[1].trim();
						try {
							float x = Float.parseFloat(d1String);
							float y = Float.parseFloat(d2String);
							moveTo(x, y);
						} catch (Exception e) {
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

	@Override
	public synchronized void addArc(RectF oval, float startAngle, float sweepAngle) {
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new Arc(oval, startAngle, sweepAngle));
		synchronized(parts) {
			parts.add(path);
		}
		start = true;
		super.addArc(oval, startAngle, sweepAngle);
	}

	private static final float CCW = 1.0f;
	private static final float CW = 0.0f;
	@Override
	public synchronized void addCircle(float x, float y, float radius, Direction dir) {
		float d;
		// Only Direction.CW is stored as 0; every other direction is stored as CCW (1).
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

	@Override
	public synchronized void moveTo(float x, float y) {
		List<PathObject> path = new LinkedList<PathObject>();
		path.add(new MoveTo(x, y));
		synchronized(parts) {
			parts.add(path);
		}
		start = false;
		lastPoint = new Point(x, y);
		lastMove = new Point(x, y);
		super.moveTo(x, y);
	}

	@Override
	public synchronized void lineTo(float x, float y) {
		synchronized(parts) {
			// The inner moveTo(0, 0) already appends its own one-element list, so this branch
			// leaves an extra MoveTo-only list before the one that receives the segment. The inner
			// call also clears start and sets lastPoint and lastMove to (0, 0).
			if(start){
				List<PathObject> newPath = new LinkedList<PathObject>();
				newPath.add(new MoveTo(0, 0));
				parts.add(newPath);
				moveTo(0, 0);
			}
			// The relative forms and lineTo check for an empty list, but quadTo and cubicTo index
			// the last list directly and rely on the start branch having added one.
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new LineTo(x, y));
			}
			start = false;
			lastPoint = new Point(x, y);
			super.lineTo(x, y);
		}
	}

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

	@Override
	public synchronized void close() {
		synchronized(parts) {
			// A close with no subpaths is dropped entirely, including the native close, so parts
			// and the native path stay aligned.
			if(!parts.isEmpty()){
				List<PathObject> path = parts.get(parts.size() - 1);
				path.add(new Close());
				start = true;
				// After a close, the current point returns to the start of the subpath, so
				// relative moves and segments measure from lastMove.
				lastPoint = new Point(lastMove.x, lastMove.y);
				super.close();
			}
		}
	}

	@Override
	public synchronized void rMoveTo(float x, float y) {
		Debugger.print("R MOVE TO");
		// Relative coordinates are made absolute here from lastPoint, so every PathObject stores
		// absolute values. Example: lastPoint (10, 5) with rLineTo(3, -2) records LineTo(13, 3).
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

	public synchronized Point getPreviousPoint(){
		return lastPoint;
	}

	@Override
	public synchronized void transform(Matrix matrix) {
		synchronized(parts) {
			// Each stored object is transformed in place, so the recorded data and the native path
			// keep the same coordinates.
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
		synchronized(parts) {
			parts.clear();
			super.rewind();
		}
	}

	@Override
	public synchronized void reset() {
		synchronized(parts) {
			parts.clear();
			super.reset();
		}
	}

	public synchronized void transform(Matrix matrix, PathTracer dst) {
		synchronized(parts) {
			// dst is cleared first, so its earlier contents are replaced rather than added to.
			// Copies are transformed, which leaves this path's own records unchanged.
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

	public void translate(float dx, float dy){
		Matrix m = new Matrix();
		m.setTranslate(dx, dy);
		transform(m);
	}

	/**
	 * All subpaths of the source are merged into a single new list here, while the native path
	 * keeps them separate.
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
	 * Rebuilds the other path's segments through this path's own methods. With concat set, MoveTo
	 * entries are skipped, so the source's first subpath continues from the current point. Close
	 * and shape entries are not handled by the switch and are dropped.
	 */
	public synchronized void addToPath(PathTracer paths, boolean concat) {
		synchronized(parts) {
			for(List<PathObject> pathList : paths.parts){
				for(PathObject p : pathList){
					float[] d = p.getData();
					switch(p.type){
						case PathObject.MOVE_TO:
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

	public synchronized void linearConcat(PathTracer path){
		synchronized(parts) {
			// start is cleared before lineTo so the bridging line joins the current end instead of
			// inserting a MoveTo(0, 0).
			if(!path.parts.isEmpty() && !path.parts.get(0).isEmpty()) {
				List<PathObject> p = path.parts.get(0);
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
	 * Counts control points per entry type; this count is used as an index bound by cubicConcat.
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
							size+=3;
							break;
						case PathObject.CUBIC_TO:
							size+=2;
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
	 * index counts points in the same order getPoints assigns them within one subpath. A CLOSE
	 * entry maps to the subpath start. Returns null when the index is past the end.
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
					case PathObject.QUAD_TO:
						if(i == index) return new Point(d[0], d[1]);
						i++;
						if(i == index) return new Point(d[2], d[3]);
						i++;
						if(i == index) return new Point(d[4], d[5]);
						i++;
						break;
					case PathObject.CUBIC_TO:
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
	 * A subpath that does not begin with MOVE_TO (for example a shape added by an add* method) is
	 * treated as starting at the origin. Returns null for an empty list.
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

	public synchronized Point getEndPoint(boolean includeClose){
		synchronized(parts) {
			if(!parts.isEmpty()){
				return getEnd(parts.get(parts.size() - 1), includeClose);
			}
			return null;
		}
	}

	public synchronized Point getStartPoint(){
		synchronized(parts) {
			if(!parts.isEmpty()){
				return getStart(parts.get(parts.size() - 1));
			}
			return null;
		}
	}

	public synchronized boolean isClosed(){
		synchronized(parts) {
			if(!parts.isEmpty()){
				List<PathObject> objects = parts.get(parts.size() - 1);
				// Throws if the last subpath list is empty.
				PathObject lastObject = objects.get(objects.size() - 1);
				if(lastObject.type == PathObject.CLOSE){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Expects at least one non-empty subpath; an empty parts list or last list throws.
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
	 * When includeClose is false, trailing CLOSE entries are skipped so the result is the last
	 * drawn point. With true, a CLOSE yields the subpath start. Other entry types give null.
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
	 * The path is clipped to the integer-truncated clip rectangle, and the integer bounds of the
	 * resulting region are returned; an empty region gives empty bounds.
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
	 * Replaces both the recorded parts (deep-copied entry by entry) and the native path with those
	 * of paths; a null argument leaves this path unchanged.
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
			buf.flush();
			buf.close();
			writer.flush();
			writer.close();
			fo.flush();
			fo.close();
		}
	}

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

	public static synchronized void load(Context context, PathTracer path, String name) throws IOException{
		FileInputStream fileIn = FileManager.getFileInputStream(FileManager.getShapesPath()
				,(name.endsWith(".path")?name:name+".path"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		FileChannel channel = fileIn.getChannel();
		long size = channel.size();
		// The buffer is sized from the channel length before reading. Bytes are then read one at a
		// time through the buffered stream and decoded with the platform default charset.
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

}
