package com.dalvetec.infinitestudio.geometry;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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
		 * Starts a new subpath: both the subpath start and the running pen position are set in the
		 * caller's Points, and no segments are produced, so callers get null here.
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
			// Binary record layout: the MOVE_TO tag as 4 big-endian bytes, followed by the point's
			// own serialized form.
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
			// Samples about one chord per 4 units of control-polygon length (quality is 4f); e.g.
			// legs of 30 and 50 give 80/4 = 20 segments. Legs totalling under 4 give 0 segments
			// and an empty list.
			int segments = (int) (mag / quality);
			Point previous = last;
			// t runs from 0 up to (segments-1)/segments, so t = 1 is never sampled and the last
			// chord stops short of endPoint; the first chord goes from last to the point at t = 0,
			// which equals last, so it has zero length.
			for(int i=0;i<segments;i++){
				Point pointOnCurve = curve.getPointAtT((float)i/(float)segments);
				segs.add(new Line(previous, pointOnCurve));
				previous = pointOnCurve;
			}
			// Writes the end point back into the caller's Point so the next object in the sequence
			// starts its curve from here; the caller sees this change through the shared
			// reference.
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
			// The quadratic is written as a cubic curveto whose two control points are the control
			// point and the end point, with y passed through EPSUtils.flip.
			writer.write(controlPoint.x+" "+EPSUtils.flip(controlPoint.y)+" "+endPoint.x+" "+EPSUtils.flip(endPoint.y)+" "+endPoint.x+" "+EPSUtils.flip(endPoint.y)+" "+"curveto");
			writer.write(System.getProperty("line.separator"));
		}

		@Override
		public void save(FileWriter writer) throws IOException {
			writer.write("Q: " + controlPoint.x + " " + controlPoint.y + " " + endPoint.x + " " + endPoint.y);
		}
	}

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
			// The stored dir is kept for getData and copy, but the shape is always added
			// counter-clockwise.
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
			// Only two corners are mapped, so under rotation the result is the box spanned by the
			// two mapped corners, not the rotated shape.
			float[] points = new float[]{oval.left, oval.top, oval.right, oval.bottom };
			matrix.mapPoints(points);
			// RectF.set stores the values as given; a mirroring matrix can leave left greater than
			// right or top greater than bottom.
			oval.set(points[0],points[1],points[2],points[3]);
		}
	}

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

	private class RoundRect extends PathObject{
		@Override
		public PathObject copy() {
			return new RoundRect(new RectF(rect.left,rect.top,rect.right,rect.bottom),
								new float[]{radii[0],radii[1],radii[2],radii[3],radii[4],radii[5],radii[6],radii[7]}, dir);
		}
		@Override
		public String toSVG() {
			return null;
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
			// Radii go through mapPoints as if they were coordinates, so a translation in the
			// matrix is added to them along with scale and rotation.
			float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom, radii[0],
					radii[1], radii[2], radii[3], radii[4],radii[5], radii[6], radii[7] };
			matrix.mapPoints(points);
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
	 * Base type for one recorded path command; the int constants are the tags that save writes
	 * first, as a 4-byte big-endian int, before the point data.
	 */
	private abstract class PathObject{
		/**
		 * Length in path units that each flattened chord should roughly cover in getLineSegments;
		 * a smaller value gives more segments.
		 */
		protected float quality = 4f;
		public final static int CLOSE = 0;
		public final static int MOVE_TO = 1;
		public final static int LINE_TO = 2;
		public final static int QUAD_TO = 3;
		public final static int CUBIC_TO = 4;
		public final static int ARC = 5;
		public final static int OVAL = 6;
		public final static int RECT = 7;
		public final static int ROUND_RECT = 8;
		public int type;
		public abstract String toSVG();
		public abstract PathObject copy();
		public List<Point> getPoints(){ return null; }
		public abstract void addToPath(PathTracer path);
		public abstract float[] getData();
		public void save(FileOutputStream fo) throws IOException {}
		public abstract void transform(Matrix matrix);
		public LinkedList<Line> getLineSegments(Point start, Point last){ return null; }
		public void toEPS(FileWriter writer) throws IOException{}
		public void save(FileWriter writer) throws IOException {}
	}

	private static final float CCW = 1.0f;
	private boolean start = true;
	private Object Point;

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
	 * A single line, quadratic or cubic piece with an IN/OUT/UNDEFINED location that only selects
	 * the debug stroke colour. type must match the class of object, or the casts below throw
	 * ClassCastException; an unknown type gives null or 0 results.
	 */
	public static class PathSegment{

		public static final int UNDEFINED = 0;
		public static final int IN = -1;
		public static final int OUT = 1;
		public static final int LINE = 0;
		public static final int QUAD = 1;
		public static final int CUBIC = 2;
		private int location = UNDEFINED;
		private Object object;
		private int type = LINE;
		private PathTracer path = null;
		public PathSegment(Object object, int type){
			this.object = object;
			this.type = type;
		}
		/**
		 * Reverses direction by reversing the control points, so the same curve is traced from end
		 * to start.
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
		 * Not an ordering: returns 1 when the geometry is identical, -1 when it is the same piece
		 * reversed, and 0 otherwise, including when the types differ. Floats are compared exactly.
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
		 * Built lazily and cached; later changes to object are not reflected in the cached path.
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
	
	private static class PathSegmentChain{
		
		List<PathSegment> segs = new LinkedList<PathSegment>();
		
		public PathSegmentChain(){}

		public PathSegmentChain(List<PathSegment> segs) {
			this.segs = segs;
		}
		
		/**
		 * Splits only the one segment whose closest point within dist lies nearest to p, putting
		 * the pieces in its place so chain order is preserved. If no segment is within range,
		 * nothing changes.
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
				// indexOf uses equals, which PathSegment does not override, so this finds the
				// exact target instance.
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
		 * Appends the other chain's segments in order, sharing the same instances. If the gap
		 * between this end and the other start is over 5 units, a straight bridge line is inserted
		 * first. The other chain must not be empty when this one is not, because its getStart
		 * would return null.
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
		 * Reverses the segment order and then each segment, so the whole chain runs backwards. The
		 * old list is reordered in place before being replaced, which also affects any caller that
		 * passed that list in.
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
		 * Null when the chain is empty.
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
