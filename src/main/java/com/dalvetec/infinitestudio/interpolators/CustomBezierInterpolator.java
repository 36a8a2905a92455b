/*
 * Turns a list of control points into a chain of point triples, each one a quadratic Bezier piece,
 * and evaluates that chain at time/duration to give a fraction of delta. The constructor picks the
 * layout from Type: TRI uses the points as triples, QUAD splits each four points into two triples
 * joined at a midpoint, and SMOOTH inserts midpoints between inner points so neighbouring pieces
 * meet. interpolate finds the triple whose x range holds the time fraction and uses the fraction
 * of that range as the curve parameter.
 */
package com.dalvetec.infinitestudio.interpolators;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedWriter;
import java.io.IOException;

public class CustomBezierInterpolator implements Interpolator{

	public enum Type {TRI, QUAD, SMOOTH};
	
	Point[] points_ = null;
	
	float delay_ = 0f;
	float preArrive_ = 0f;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform__ = new LinearInterpolator();
	
	public CustomBezierInterpolator(Point[] points, Type type){
		if(type == Type.TRI){
			// Example: 7 points leave a remainder of 1, so two copies of the last point are added
			// to make 9 points, which is three triples.
			int i = points.length % 3;
			if(i != 0){
				i = 3 - i;
				Point[] pt = new Point[points.length + i];
				System.arraycopy(points, 0, pt, 0, points.length);
				// pad with copies of the last point
				for(int j = 0; j < i; ++j){	
					pt[points.length + j] = pt[points.length-1];
				}
				points = pt;
			}
			this.points_ = points;
		}
		else
		if(type == Type.QUAD){
			int p = points.length % 4;
			if(p != 0){
				p = 4 - p;
				Point[] pt = new Point[points.length + p];
				System.arraycopy(points, 0, pt, 0, points.length);
				// pad with copies of the last point
				for(int j = 0; j < p; ++j){	
					pt[points.length + j] = pt[points.length-1];
				}
				this.points_ = pt;
			}
			else{
				points_ = points;
			}
			// Each group of four points p0..p3 becomes six: p0, p1, mid(p1,p2), mid(p1,p2), p2,
			// p3, i.e. the triples (p0,p1,mid) and (mid,p2,p3). Index i-i/3 maps each output slot
			// to its input slot, so 8 input points give 12 outputs.
			int size = points_.length + points_.length/2;
			Point[] pts = new Point[size];
			for(int i = 0; i < size; i+=6){
				pts[i] = points_[(i-i/3)];
				pts[i+1] = points_[i+1-(i+1)/3];
				float x1 = points_[i+1-(i+1)/3].x;
				float y1 = points_[i+1-(i+1)/3].y;
				float x2 = points_[i+3-(i+3)/3].x;
				float y2 = points_[i+3-(i+3)/3].y;
				Point newPoint = new Point((x2-x1)/2f+x1, (y2-y1)/2f+y1);
				
				pts[i+2] = newPoint;
				pts[i+3] = newPoint;
				pts[i+4] = points_[i+3-(i+3)/3];
				pts[i+5] = points_[i+4-(i+4)/3];
			}
			this.points_ = pts;
		}
		else
		if(type == Type.SMOOTH){
			// Needs at least three points: two give size 0, and the store into pts[0] then fails.
			// Example: 5 points give size 9, laid out as p0, p1, m12, m12, p2, m23, m23, p3, p4,
			// which form the triples (p0,p1,m12), (m12,p2,m23) and (m23,p3,p4).
			int size = (points.length - 3) * 3 + 3;
			Point[] pts = new Point[size];
			pts[0] = points[0];
			for(int i = 0; i < size; ++i){
				if(i == 0 || i == 1){
					pts[i] = points[i];
					continue;
				}
				if(i == size - 1){
					pts[i] = points[points.length-1];
				}
				else
				if(i == size - 2){
					pts[i] = points[points.length-2];
				}
				else
				if((i+1)%3 == 2){
					pts[i] = points[1+(i-1)/3];
				}
				else{
					float x1 = points[1+(i-1)/3].x;
					float y1 = points[1+(i-1)/3].y;
					int index2 = 2+(i-1)/3;
					// The cap keeps the second point of each midpoint inside the bounds of points.
					if(index2 > points.length - 1) index2 = points.length - 1;
					float x2 = points[ index2 ].x;
					float y2 = points[ index2 ].y;
					Point newPoint = new Point((x2-x1)/2f+x1, (y2-y1)/2f+y1);
					pts[i] = newPoint;
				}
			}
			this.points_ = pts;
			Debugger.printBorder();
			for(Point point : pts){
				Debugger.print(point.toString());
			}
		}
	}
	
	@Override
	public float interpolate(float delta, float time, float duration) {
		float xa = 0;
		float ya = 0;
		float xb = 0;
		float yb = 0;
		float xc = 0;
		float yc = 0;
		int size = points_.length;
		// Finds the triple whose x range contains time/duration, excluding its start except for
		// the first triple. If none does, all the values stay 0 and fM is 0.
		for(int i = 2; i < size; i += 3){
			// The loop does not stop at a match, so if ranges overlap, the last matching triple is
			// used.
			if((time / duration) <= points_[i].x && ((time / duration) > points_[i-2].x
					|| (i == 2 && (time / duration) == points_[i-2].x))){
				xa = points_[i-2].x;
				ya = points_[i-2].y;
				xb = points_[i-1].x;
				yb = points_[i-1].y;
				xc = points_[i].x;
				yc = points_[i].y;
				Debugger.print("xa = ", xa);
				Debugger.print("ya = ", ya);
				Debugger.print("xb = ", xb);
				Debugger.print("yb = ", yb);
				Debugger.print("xc = ", xc);
				Debugger.print("yc = ", yc);
			}
		}
		
		Debugger.print("n/m = ", (time / duration));
		float f = (time / duration) - xa;
		float fM = xc - xa;
		Debugger.print("f/fm = ", (f/fM));
		// x1,y1 and x2,y2 step the fraction f/fM along a→b and along b→c, and ya2 then steps the
		// same fraction along the line between them. If that line's length and angle describe the
		// segment, ya2 is the quadratic Bezier's y at parameter f/fM. Example: the triple (0,0),
		// (0.5,1), (1,1) at time/duration 0.5 gives (0.25,0.5) and (0.75,1), then 0.75, returned
		// as 0.75 * delta.
		float x1 = xa + (f/fM) * (xb-xa);
		float y1 = ya + (f/fM) * (yb-ya);
		float x2 = xb + (f/fM) * (xc-xb);
		float y2 = yb + (f/fM) * (yc-yb);
		Line line = new Line(x1, y1, x2, y2);
		float fh = line.getLength();
		float a = line.getAngle();
		float ya2 = (float)(y1 + fh * (f/fM) * Math.sin(a));
		return ya2 * delta;
	}

	@Override
	public CustomBezierInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public CustomBezierInterpolator setPrematureArrival(float delay) {
		preArrive_ = delay;
		return this;
	}

	@Override
	public CustomBezierInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public CustomBezierInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public CustomBezierInterpolator setTransform(Interpolator interpolator) {
		transform__ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

    @Override
    public int getType() {
        return 0;
    }

	@Override
	public void save(BufferedWriter buf) throws IOException {

	}
}
