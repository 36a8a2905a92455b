package com.dalvetec.infinitestudio.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathTracer extends Path implements Comparable<PathTracer> {
	private Object Point;
	private boolean start = true;
	public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<List<PathObject>>());

	public static class Intersection {
		public float t = 0;
		public Point point;
		List<PathSegment> aSegs;
		List<PathSegment> bSegs;

		public Intersection(Point p) {
			point = p;
		}

		public Intersection(Point x, float t) {
			point = x;
			this.t = t;
		}
	}

	private abstract class PathObject {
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
		public abstract void addToPath(PathTracer p);
		public abstract PathObject copy();
		public abstract float[] getData();
		public List<Point> getPoints() {
			return null;
		};
		public LinkedList<Line> getLineSegments(Point start, Point last){
			return null;
		}
		public void save(FileOutputStream fo) throws IOException{}
		public void toEPS(FileWriter writer) throws IOException{}
		public void save(FileWriter writer) throws IOException{}
		public abstract String toSVG();
		public abstract void transform(Matrix m);
	}

	public static List<Intersection> getIntersections2(PathTracer a, PathTracer b) {
  		List<Intersection> intersections = new LinkedList<Intersection>();
  		PathMeasure aPm = new PathMeasure(a,  true);
  		PathMeasure bPm = new PathMeasure(b, true);
		aPm.getLength();
		 float b_len = bPm.getLength();
		Region ar = new Region();
		// The region is clipped to the camera rectangle, so any part of A outside 0..Camera.w by
		// 0..Camera.h counts as outside.
		ar.setPath(a, new Region(0, 0, Camera.w, Camera.h));
		float[] pos = new float[2];
		Point point = new Point(0, 0);
		final int OUT = -1;
		final int SET = 0;
		final int IN = 1;
		int last = SET;
		Point lastPoint = null;
		// Samples B once per unit of arc length (i = 0, 1, 2, ...), so a 100-unit path gives 100
		// samples and crossings are located only to the nearest unit; a crossing shorter than one
		// unit can be missed.
		for(int i = 0; i < b_len; i++) {
			bPm.getPosTan(i, pos, null);
			point.x = pos[0];
			point.y = pos[1];
			// The first sample only records whether B starts inside or outside A; a crossing can
			// be reported only from the second sample on.
			if(last == SET) {
				// Region.contains takes int coordinates, so the sample is truncated toward zero
				// before the test.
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
					// The crossing is stored at the previous sample, the last one before the
					// in/out state flipped, with t set to the sample index (arc length along B).
					intersections.add(new Intersection(new Point(lastPoint.x, lastPoint.y), i));
				}
				last = i1;
			}
			lastPoint = new Point(point.x, point.y);
		}
		// Drops crossings with exactly equal coordinates, keeping the first; near-equal points are
		// both kept, and each kept point leads to a cut of both paths.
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
	 * Locks a.parts and then b.parts; another caller locking the same two lists in the opposite
	 * order could deadlock, which the static synchronized method guards against only for callers
	 * that go through this method.
	 */
	public static synchronized List<Intersection> cutPathsAtIntersections(PathTracer a, PathTracer b) {
		synchronized(a.parts) {
			synchronized(b.parts) {
				Debugger.print("AA");
  				List<Intersection> intersections = getIntersections2(a, b);
  				PathSegmentChain aChain = new PathSegmentChain(a.getPathSegments());
  				PathSegmentChain bChain = new PathSegmentChain(b.getPathSegments());
  				Debugger.print("intersections = " + intersections.size());
  				// Cuts both chains at every crossing before either path is rebuilt, so each cut
  				// sees the chain as changed by the earlier cuts.
  				for(Intersection intersection : intersections) {
  					a.cut(aChain, intersection.point);
  					b.cut(bChain, intersection.point);
  				}
  				// Replaces the contents of each path with its cut segments; createPathFromSegments
  				// closes a contour wherever consecutive segments are more than 5 units apart.
  				a.set(createPathFromSegments(aChain.segs));
  				b.set(createPathFromSegments(bChain.segs));
  				return intersections;
			}
		}
	}

	/**
	 * Builds one path by following segments end to start and choosing a new segment when the walk
	 * ends within 5 units of a point in intersections. Segments are taken out of a pooled A+B list
	 * as they are used.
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
		// Clears only the fresh lists from getPathSegments; the parts of a and b are untouched.
		aSegs.clear();
		bSegs.clear();
		List<PathSegment> newPath = new LinkedList<PathSegment>();
	  	boolean done = false;
	  	int direction = 1; //1 is forward, -1 is backwards
	  	Point start = null;
	  	if(segs.isEmpty()) {
	  		done = true;
	  	}
	  	PathSegment seg = segs.isEmpty() ? null : segs.get(0);
	  	Debugger.print("Starting");
	  	while(!done) {
	  		if(direction == 1) {
				// Segments are removed as they are walked, so none is added twice; going
				// backwards, the stored segment is flipped to keep the output continuous.
				newPath.add(segs.remove(segs.indexOf(seg)));
	  		} else {
				newPath.add(segs.remove(segs.indexOf(seg)).flip());
	  		}

	  		Point endPoint = null;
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
	  		// Only intersections closer than 5 units to the segment end count; the nearest one
	  		// wins.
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
	  			// No unused segment touches this intersection, so the walk stops here.
	  			if(possibles.isEmpty()) {
	  				break;
	  			}
	  			Debugger.print("Possibles = " + possibles);
	  			// Takes the first candidate; direction becomes forward when its start lies nearer
	  			// the intersection than its end.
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
  		  			// Reaching the point where the walk began means the loop is complete, so the
  		  			// walk ends here.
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
	  			// end; if several match, the last one found is used.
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
	  				if(seg == null) {
	  					Debugger.print("seg == null");
	  					done = true;
	  					continue;
	  				} else {
	  					Debugger.print("seg is NOT null");
	  				}
	  			}
	  		}
	  	}

	   PathTracer path = PathTracer.createPathFromSegments(newPath);
	   return path;
	}

	/**
	 * Segment types are 0 line, 1 quadratic, 2 cubic. A new contour (close, then moveTo) starts
	 * when a segment begins more than 5 units from where the previous one ended; otherwise the
	 * small gap is bridged by drawing straight on from the current point.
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
	 * Flattens every part of both paths into one list each and empties a.parts and b.parts, so
	 * both inputs lose their objects after this call.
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
		// reconstruct rebuilds the drawable path from the single part just added.
		c.reconstruct();
		return c;
	}

	/**
	 * mode 0 walks A and mode 1 walks B. Reaching an intersection within 2 units appends that
	 * object, then recurses into the other path using copies of the lists, starting at that
	 * intersection.
	 */
	private static void walkAB(List<PathObject> aObjects, List<PathObject> bObjects, List<PathObject> cObjects, List<Point> intersections, int mode, Point start) {
		if(mode == 0) { //walking along A
			// Drops objects up to and including the first one that ends within 2 units of start,
			// so the walk resumes just past the intersection.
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
					// In A only the first intersection, k = 0, is tested, while the B branch
					// checks them all.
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
					// This rewind skips objects with fewer than 5 data values, so plain line ends
					// never stop it.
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
	 * Even-odd test with a ray cast toward negative x. The closing edge from the last point back
	 * to the first is not tested, so open point lists give results for the open polyline.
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
	 * Shoelace signed area of the moveable points. A zero area, for example with fewer than 3
	 * points, counts as counter-clockwise.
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

	public boolean isCW() {
		boolean direction = isCCW();
		return !direction;
	}

	/**
	 * Each part starts at (0,0) until a MOVE_TO is seen. CLOSE adds a line back to the contour
	 * start but keeps type CLOSE (0), the same value as a line segment.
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

	public LinkedList<PathSegment> getPathSegmentsCW() {
		List<PathSegment> segs = getPathSegments();
		PathSegmentChain chain = new PathSegmentChain(segs);
		// Orientation comes from the moveable points of the whole path, so one flip covers every
		// contour together.
		if(!isCW()) {
			chain.flip();
		}
		LinkedList<PathSegment> returnSegs = new LinkedList<PathSegment>();
  		for(PathSegment seg : chain.segs) {
  			returnSegs.add(seg);
  		}
 		return returnSegs;
	}

	private static void labelPathSegments(PathTracer a, PathTracer b, List<PathSegment> aSegs, List<PathSegment> bSegs) {
  		//loop through A
  		Region bRegion = new Region();
  		// The region is clipped to the screen size; points off-screen are labelled outside (1).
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
  			// Each segment is classed by its midpoint (t = 0.5): -1 when it lies inside the other
  			// path, 1 otherwise.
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
}
