package com.dalvetec.infinitestudio.geometry;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.Debugger;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer> {
	private static final float CW = 0;
	private static final float CCW = 1f;

	private Object Point;

	public int id = 0;

	private Point lastMove = new Point(0,0);
	private Point lastPoint = new Point(0,0);
	private boolean start = true;

	public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<List<PathObject>>());

	private abstract class PathObject
	{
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
		protected float quality = 4f;
		
		public abstract float[] getData();
		public abstract PathObject copy();
		public abstract void addToPath(PathTracer path);
		public List<Point> getPoints() { return null; }
		public LinkedList<Line> getLineSegments(Point start, Point last) { return null; }
		public abstract void transform(Matrix m);
		public abstract String toSVG();
		public void save(FileOutputStream fos) throws IOException { }
		public void toEPS(FileWriter fw) throws IOException { }
		public void save(FileWriter fw) throws IOException { }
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
			// i counts characters consumed, so the current character sits at index i-1;
			// substring(h, i-1) excludes the '@' itself and h = i starts the next command just
			// after it.
			i++;
			if(cc == '"') if(string) string = false; else string = true;

			else
				if(cc == delim.toCharArray()[0] && !string)
				{   paths.add(s.substring(h, i-1));
					h = i;
				}
		}
		// The text after the last '@' is never followed by a separator, so it is added here; an
		// input ending in '@' yields an empty string, skipped below.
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
			strings.add(ss.substring(h, i));
			// A one-character command with no fields is skipped unless it forms a full entry; a
			// lone "0" (close) therefore never reaches the switch, while longer entries must start
			// with an integer or parseInt throws.
			if(ss.length() > 1)
			switch(Integer.parseInt(strings.get(0)))
			{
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
				// A direction field of exactly 0 means clockwise, matching CW above; any other
				// value means counter-clockwise.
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
				float rrx1 = Float.valueOf(strings.get(5)), rrx2 = Float.valueOf(strings.get(6)), 
					  rrx3 = Float.valueOf(strings.get(7)), rrx4 = Float.valueOf(strings.get(8)), 
					  rry1 = Float.valueOf(strings.get(9)), rry2 = Float.valueOf(strings.get(10)), 
					  rry3 = Float.valueOf(strings.get(11)), rry4 = Float.valueOf(strings.get(12));
				RectF r3 = new RectF(rrl,rrt,rrr,rrb);
				Path.Direction d3 = Float.valueOf(strings.get(13)) == 0 ? Path.Direction.CW : Path.Direction.CCW;
				// Radii are read as four x values then four y values, but the array is passed in
				// that same order to addRoundRect, which pairs entries as (x, y) per corner.
				pt.addRoundRect(r3, new float[]{rrx1, rrx2, rrx3, rrx4, rry1, rry2, rry3, rry4}, d3);
				break;
			}
		}
		return pt;
	}
	
	@Override
	public int compareTo(PathTracer another) {
		// Subtraction can overflow for ids of opposite sign and large magnitude, so ordering holds
		// only while ids stay in a modest range.
		return id - another.id;
	}

	public void flip()
	{
		PathSegmentChain chain = new PathSegmentChain(getPathSegments());

		chain.flip();

		set(PathTracer.createPathFromSegments(chain.segs));
	}

	/**
	 * Rebuilds the path with every part and every object inside it in reverse order; both this
	 * object's monitor and the parts list are held, so the order of taking the two locks must stay
	 * the same in other methods to avoid deadlock.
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

					// The previous object's end point becomes this object's new end; only move,
					// line, quad and cubic supply one, so a close or shape before a segment leaves
					// pnt null.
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
							// The original last object's end becomes the starting move of the
							// reversed part, written only on the first iteration.
							if (x == pathList.size() - 1) sub.moveTo(d[0], d[1]);
							sub.lineTo(pnt.x, pnt.y);
							break;
						case PathObject.QUAD_TO:
							if (x == pathList.size() - 1) sub.moveTo(d[2], d[3]);
							sub.quadTo(d[2], d[3], pnt.x, pnt.y);
							break;
						case PathObject.CUBIC_TO:
							if (x == pathList.size() - 1) sub.moveTo(d[4], d[5]);
							// Control points swap order: reversing a cubic from (c1, c2, end)
							// gives (c2, c1, previous end).
							sub.cubicTo(d[4], d[5], d[2], d[3], pnt.x, pnt.y);
							break;
						case PathObject.CLOSE:
							// A close is turned into an explicit line from the part's start back
							// to the previous end, and the reversed part is closed again after the
							// loop.
							Point pend = getStart(pathList);
							sub.moveTo(pend.x, pend.y);
							sub.lineTo(pnt.x, pnt.y);
							closed = true;
							break;
					}
				}
				if (closed) sub.close();
				temp.addPath(sub);
			}
			set(temp);
		}
	}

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

	public synchronized LinkedList<Point> getEditablePoints()
	{
		synchronized(parts){
			LinkedList<Point> pointList = new LinkedList<Point>();
			for(List<PathObject> pathList : parts)
				for(PathObject path : pathList){
					// The points returned are edited in place, so calling this repeatedly inserts
					// more copies into the same lists if getPoints returns stored lists.
					List<Point> ps = path.getPoints();
					if(ps == null) continue;
					switch(path.type)
					{
					// A line gets a copy of each end as control points so every segment shows the
					// same point layout in the editor as a curve.
					case PathObject.LINE_TO:
						//Insert fake control points for line_to points
						Point pa = ps.get(0), pb = ps.get(1);
						ps.add(0, new Point(pa.x, pa.y));
						ps.add(ps.size()-1, new Point(pb.x, pb.y));
						break;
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


	public synchronized Point getMoveablePoint(int index)
	{
		synchronized(parts){
			// Indexes follow the same order as getMoveablePoints, so an index from that list maps
			// to the same point here.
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
						// Matches by identity, not by coordinates, so only a point object taken
						// from this path is found.
						if(p3 == p)
							return i;
						i++;
					}
				}
			return -1;
		}
	}

	private static float dist(float ax, float ay, float bx, float by)
	{
		return (float)(Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2)));
	}
	public Point getClosestPoint(Point p, float accuracy)
	{
		synchronized(parts){
			Point closest = null;
			// -1 marks that no candidate has been measured yet, since real distances are never
			// negative.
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
						// last tracks the current end so each following segment is measured from
						// where the previous one ended; a segment before any move would use a null
						// start.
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
							// last only advances when a closest point was found; a null result
							// leaves the next segment starting from the older point.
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

	public synchronized List<PathSegment> cut(PathSegmentChain chain, Point p)
	{
		chain.cut(p, 1f);
		return null;
	}

	public synchronized void drawSkeleton(Canvas canvas)
	{
		synchronized(parts){
			// Highlights the path's end point with a larger circle than the per-part closed marker
			// drawn below.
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
						index = getPointIndex(pnt);
						if(index > -1)
						{
							// Neighbours two and one before the quad control, and one and two
							// after, give the handle lines on each side; the control is drawn in
							// the normal paint when it lies within 2 units of the line through its
							// neighbours, otherwise in the snap paint.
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
							// With a cubic's first control at index 0 of the whole path, index-1
							// is -1 and returns null, so pn is dereferenced only when a point
							// precedes it.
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
		// Marks that the path has been rebuilt from its stored objects at least once.
		start = false;
	}

	public synchronized List<LinkedList<Line>> getLineSegments()
	{
		synchronized(parts)
		{
			List<LinkedList<Line>> lineList = new LinkedList<LinkedList<Line>>();

			// Every object receives the same start and last points; any tracking of the current
			// position has to happen inside the objects' own getLineSegments.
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

	public List<Point> getSelfIntersections()
	{
		List<Point> points = new LinkedList<>();
		List<LinkedList<Line>> lines = getLineSegments();
		LinkedList<Line> aLines = new LinkedList<>();
		for(LinkedList<Line> l : lines)
			for(Line line : l)
				aLines.add(line);
		// Both names refer to the same list, so each pair of segments is tested once, with i
		// always below x.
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
		// Only the grouped lists are cleared; the flattened copies keep the Line objects for the
		// loops below.
		aLines.clear();
		bLines.clear();
		// Every segment of a is tested against every segment of b, so the cost grows with the
		// product of the two segment counts.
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

	public static class Intersection
	{
		public Point point;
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
}
