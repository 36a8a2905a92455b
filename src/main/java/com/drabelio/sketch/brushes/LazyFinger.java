/*
 * Trails the drawing point behind the finger, as if on a string whose length is radius divided by
 * Camera.zoom. The trailing point moves only when the finger gets farther away than that.
 * One-finger points go to GuideLines and two-finger points go to Symmetry. When active is false,
 * finger positions are passed through unchanged. drawCursor shows the string, a circle and a dot
 * around each trailing point. All state is static, so onDown or onMultiDown must come before the
 * matching move calls.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.GuideLines;

import custom.utils.Line;

public class LazyFinger {

	/**
	 * radius is in screen pixels. It is divided by Camera.zoom wherever it is used as a distance.
	 */
	public static int radius;
	public static int prevRadius;
	public static boolean draw;
	private static boolean multi;
	private static int pX1;
	private static int pY1;
	private static int pX2;
	private static int pY2;

	public static boolean prevActive;
	public static boolean active = false;

	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dashPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
	private static Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	private static Line l1 = new Line(0, 0, 0, 0);
	private static Line l2 = new Line(0, 0, 0, 0);

	public LazyFinger(){

	}

	public static void init(){

		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(2, 1, 1, Color.DKGRAY);


		dashPaint.setColor(Color.LTGRAY);
		dashPaint.setDither(true);
		DashPathEffect e = new DashPathEffect(new float[] {5.0f,5.0f,5.0f,5.0f}, 0);
		dashPaint.setPathEffect(e);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint.setStrokeWidth(2);
	}

	public static void onDown(int x,int y){
		pX1 = x;
		pY1 = y;
		// l1 starts with zero length at the finger until the first move.
		l1.init(x, y, x, y);
		
		LazyFinger.draw = true;
		GuideLines.onDown(x,y);
		multi=false;
	}

	/**
	 * For example, with radius 40 at zoom 2, the finger can wander 20 px from the anchor before
	 * the anchor follows.
	 */
	public static void onMove(int x,int y){
		LazyFinger.draw = true;
		if(active){

			l1.init(pX1, pY1, x, y);
			double len = Math.sqrt(Math.pow((double)(x-pX1), 2d)+Math.pow((double)(y-pY1), 2d));
			if(len < (((float)radius)/Camera.zoom)){
			} else {
				// The second check uses the length cut to an int. A length of 20.4 against a
				// threshold of 20.2 passes the first test, but 20 fails here, so the anchor stays
				// put.
				int r = (int) l1.getLength();
				if(r < (((float)radius)/Camera.zoom)){
				} else {
					float a = (float) l1.getAngle();
					
					// The anchor is moved back from the finger along l1's angle by the threshold
					// distance. For a finger at (30,0), angle 0 and a threshold of 20, the anchor
					// becomes (10,0).
					pX1 = (int) (x-((((float)radius)/Camera.zoom)*Math.cos(a)));
					pY1 = (int) (y-((((float)radius)/Camera.zoom)*Math.sin(a)));

					
					GuideLines.onMove(pX1,pY1);
				}

			}
		} else {
			// When inactive, the finger itself is both the drawing point and the anchor.
			GuideLines.onMove(x,y);
			pX1 = x;
			pY1 = y;
		}
	}

	public static void onUp(Canvas canvas){
		LazyFinger.draw = false;
		GuideLines.onUp(canvas);
	}

	/**
	 * Both anchors start at the fingers, so the first onMultiMove measures from there.
	 */
	public static void onMultiDown(int x1, int y1, int x2, int y2){
		LazyFinger.draw = true;
		pX1 = x1;
		pY1 = y1;
		pX2 = x2;
		pY2 = y2;
		l1.init(x2, y2, x2, y2);

		l2.init(x2, y2, x2, y2);

		Symmetry.onMultiDown(x1,y1,x2,y2);
		multi=true;
	}
	public static void onMultiMove(int x1, int y1, int x2, int y2){

		LazyFinger.draw = true;
		if(active){
			l1.init(pX1, pY1, x1, y1);

			l2.init(pX2, pY2, x2, y2);

			// Each finger's anchor is pulled on its own test. A finger still inside its radius
			// keeps its old anchor, and Symmetry receives the current anchors on every move, even
			// when neither one moves.
			int m1 = (int) l1.getLength();
			int m2 = (int) l2.getLength();
			
			
			
			if(m1 >= (((float)radius)/Camera.zoom) && m2 >= (((float)radius)/Camera.zoom)){
				float a = (float) l1.getAngle();
				
				
				
				
				pX1 = (int) (x1-((((float)radius)/Camera.zoom)*Math.cos(a)));
				pY1 = (int) (y1-((((float)radius)/Camera.zoom)*Math.sin(a)));
				float a2 = (float) l2.getAngle();
				pX2 = (int) (x2-((((float)radius)/Camera.zoom)*Math.cos(a2)));
				pY2 = (int) (y2-((((float)radius)/Camera.zoom)*Math.sin(a2)));
				Symmetry.onMultiMove(pX1,pY1,pX2,pY2);

			} else if (m1 >= (((float)radius)/Camera.zoom)){
				float a = (float) l1.getAngle();
				pX1 = (int) (x1-((((float)radius)/Camera.zoom)*Math.cos(a)));
				pY1 = (int) (y1-((((float)radius)/Camera.zoom)*Math.sin(a)));

				Symmetry.onMultiMove(pX1,pY1,pX2,pY2);
			} else if (m2 >= (((float)radius)/Camera.zoom)){

				float a2 = (float) l2.getAngle();
				pX2 = (int) (x2-((((float)radius)/Camera.zoom)*Math.cos(a2)));
				pY2 = (int) (y2-((((float)radius)/Camera.zoom)*Math.sin(a2)));

				Symmetry.onMultiMove(pX1,pY1,pX2,pY2);
			} else {				
				Symmetry.onMultiMove(pX1,pY1,pX2,pY2);
			}


		} else {
			// When inactive, Symmetry receives the raw finger positions, and the anchors stay at
			// their onMultiDown values.
			Symmetry.onMultiMove(x1,y1,x2,y2);
		}

	}

	public static void onMultiUp(){
		LazyFinger.draw = false;
		Symmetry.onMultiUp();
		multi=false;
	}

	public static void draw(Canvas canvas){
		Symmetry.draw(canvas);
	}

	public static void drawCursor(Canvas canvas,int offX,int offY){
		if(draw&&active){
			// By default the string runs from the anchor to l1's end, which is the last finger
			// position.
			int xa1=pX1,ya1=pY1,xb1=(int)l1.x2,yb1=(int)l1.y2;
			if(radius > 0){
				float m1 = l1.getLength();

				// When the string is taut, it is drawn solid with length radius along l1's angle.
				// When slack, it is drawn dashed straight to the finger. The circle's radius is
				// radius divided by zoom, matching the pull threshold.
				if(m1 >= (((float)radius)/Camera.zoom)){
					float a = (float) l1.getAngle();
					xb1 = (int) (xa1+radius*Math.cos(a));
					yb1 = (int) (ya1+radius*Math.sin(a));

					canvas.drawLine(xa1, ya1, xb1, yb1, paint);
				} else {
					canvas.drawLine(xa1, ya1, xb1, yb1, dashPaint);
				}
				canvas.drawCircle(xa1, ya1,((float)radius)/Camera.zoom, paint);
				canvas.drawCircle(xa1, ya1, 5f/Camera.zoom, paint);
			}
			// The second string is drawn only during a two-finger gesture.
			if(multi&&radius > 0){
				int xa2=pX2,ya2=pY2,xb2=(int)l2.x2,yb2=(int)l2.y2;
				float m2 = l2.getLength();

				if(m2 >= (((float)radius)/Camera.zoom)){
					float a2 = (float) l2.getAngle();
					xb2 = (int) (xa2+radius*Math.cos(a2));
					yb2 = (int) (ya2+radius*Math.sin(a2));

					canvas.drawLine(xa2, ya2, xb2, yb2, paint);
				} else {
					canvas.drawLine(xa2, ya2, xb2, yb2, dashPaint);
				}
				canvas.drawCircle(xa2, ya2,((float)radius)/Camera.zoom, paint);
				canvas.drawCircle(xa2, ya2, 5f/Camera.zoom, paint);

			}

		}
		// Symmetry's cursor is drawn at the first anchor even when this cursor is hidden.
		Symmetry.drawCursor(canvas,pX1,pY1);
	}

	public static void destroy(){
		Symmetry.destroy();
	}


}
