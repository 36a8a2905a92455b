/*
 * Keeps an anchor point that trails the touch. The anchor stays still while the finger is within
 * radius/zoom of it, and once the finger goes farther it is dragged to exactly that distance
 * behind the finger. Single-touch anchors go to GuideLines, two-finger anchors (one per finger) go
 * to Symmetry, and when active is false the touch points pass straight through. The move handlers
 * and drawCursor share pX1/pY1, pX2/pY2, l1 and l2, so drawCursor shows whatever state the last
 * move left.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;

public class LazyFinger {
	public static boolean draw;
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static float pX1;
	private static float pY1;
	private static float pX2;
	private static float pY2;
	private static boolean multi;
	private static Line l1 = new Line(0, 0, 0, 0);
	private static Line l2 = new Line(0, 0, 0, 0);
	public static int radius;
	public static int prevRadius;
	public static boolean active;
	public static boolean prevActive = false;
	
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
		DashPathEffect dash = new DashPathEffect(new float[]{5,5,5,5},0);
		dashPaint.setPathEffect(dash);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint.setStrokeWidth(2);
	}
	
	public static void onDown(float x, float y){
		pX1 = x;
		pY1 = y;
		// A zero-length l1 makes drawCursor take its dashed branch until the first move.
		l1.init(x, y, x, y);
		draw = true;
		GuideLines.onDown(x, y);
		multi = false;
	}
	
	public static void onMove(float x, float y){
		draw = true;
		if(active){
			l1.init(pX1, pY1, x, y);
			double dist = Math.sqrt(Math.pow(x - pX1, 2) + Math.pow(y - pY1, 2));
			// The early return compares against radius/zoom, the same threshold as the test
			// below.
			if(dist < radius*1f / Camera.zoom) return;
			// Example: with radius 30, zoom 1, the anchor at (0,0) and the touch at (50,0), the
			// distance 50 passes both tests and the anchor is set 30 back along l1's angle, which
			// gives (20,0) when that angle is 0. The int cast can put length just under a
			// fractional threshold, and then the anchor stays where it is.
			int length = (int) l1.getLength();
			if(length >= radius*1f / Camera.zoom){
				float angle = l1.getAngle();
				pX1 = (float) (x - radius*1f / Camera.zoom * Math.cos(angle));
				pY1 = (float) (y - radius*1f / Camera.zoom * Math.sin(angle));
				
				GuideLines.onMove(pX1, pY1);
			}
		}
		else{
			GuideLines.onMove(x, y);
			// When inactive, the anchor follows the touch exactly, so turning active mid-stroke
			// starts the lag from the latest point.
			pX1 = x;
			pY1 = y;
		}
	}
	
	public static void onUp(Canvas canvas){
		draw = false;
		GuideLines.onUp(canvas);
	}
	
	public static void onMultiDown(float x1, float y1, float x2, float y2){
		draw = true;
		pX1 = x1;
		pY1 = y1;
		pX2 = x2;
		pY2 = y2;
		l1.init(x2, y2, x2, y2);
		l2.init(x2, y2, x2, y2);
		
		Symmetry.onMultiDown(x1, y1, x2, y2);
		multi = true;
	}
	
	public static void onMultiMove(float x1, float y1, float x2, float y2){
		draw = true;
		if(active){
			l1.init(pX1, pY1, x1, y1);
			l2.init(pX2, pY2, x2, y2);
			float m1 = l1.getLength();
			float m2 = l2.getLength();
			// Each anchor is pulled only when its own finger is at least radius/zoom away.
			// Symmetry always receives the current pair of anchors, whether or not they moved.
			if(m1 >= radius*1f / Camera.zoom && m2 >= radius*1f / Camera.zoom){
				float a1 = l1.getAngle();
				pX1 = (float) (x1 - radius*1f / Camera.zoom * Math.cos(a1));
				pY1 = (float) (y1 - radius*1f / Camera.zoom * Math.sin(a1));
				float a2 = l2.getAngle();
				pX2 = (float) (x2 - radius*1f / Camera.zoom * Math.cos(a2));
				pY2 = (float) (y2 - radius*1f / Camera.zoom * Math.sin(a2));
				Symmetry.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else if(m1 >= radius*1f / Camera.zoom){
				float a1 = l1.getAngle();
				pX1 = (float) (x1 - radius*1f / Camera.zoom * Math.cos(a1));
				pY1 = (float) (y1 - radius*1f / Camera.zoom * Math.sin(a1));
				Symmetry.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else if(m2 >= radius*1f / Camera.zoom){
				float a2 = l2.getAngle();
				pX2 = (float) (x2 - radius*1f / Camera.zoom * Math.cos(a2));
				pY2 = (float) (y2 - radius*1f / Camera.zoom * Math.sin(a2));
				Symmetry.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else{
				Symmetry.onMultiMove(pX1, pY1, pX2, pY2);
			}
		}
		else{
			Symmetry.onMultiMove(x1, y1, x2, y2);
		}
		
	}
	
	public static void onMultiUp(){
		draw = false;
		Symmetry.onMultiUp();
		multi = false;
	}
	
	public static void draw(Canvas canvas){
		Symmetry.draw(canvas);
	}
	
	public static void drawCursor(Canvas canvas, float x, float y){
		if(draw && active){
			float xa1 = pX1;
			float ya1 = pY1;
			float xb1 = l1.x2;
			float yb1 = l1.y2;
			if(radius > 0){
				float m1 = l1.getLength();
				// When taut, a solid segment radius units long runs from the anchor along l1. When
				// slack, a dashed line runs to l1's end point, which is the last touch. The larger
				// circle marks the zone the finger must leave before the anchor moves.
				if(m1 >= radius*1f / Camera.zoom){
					float angle = l1.getAngle();
					xb1 = (float) (xa1 + radius * Math.cos(angle));
					yb1 = (float) (ya1 + radius * Math.sin(angle));
					canvas.drawLine(xa1, ya1, xb1, yb1, paint);
				}
				else{
					canvas.drawLine(xa1, ya1, xb1, yb1, dashPaint);
				}
				canvas.drawCircle(xa1, ya1, radius*1f / Camera.zoom, paint);
				canvas.drawCircle(xa1, ya1, 5f /Camera.zoom, paint);
			}
			// The second anchor shows only while multi is set, that is, from onMultiDown until
			// onMultiUp or the next onDown.
			if(multi && radius > 0){
				float xa2 = pX2;
				float ya2 = pY2;
				float xb2 = l2.x2;
				float yb2 = l2.y2;
				float m2 = l2.getLength();
				if(m2 >= radius*1f / Camera.zoom){
					float angle = l2.getAngle();
					xb2 = (float) (xa2 + radius * Math.cos(angle));
					yb2 = (float) (ya2 + radius * Math.sin(angle));
					canvas.drawLine(xa2, ya2, xb2, yb2, paint);
				}
				else{
					canvas.drawLine(xa2, ya2, xb2, yb2, dashPaint);
				}
				canvas.drawCircle(xa2, ya2, radius*1f / Camera.zoom, paint);
				canvas.drawCircle(xa2, ya2, 5f /Camera.zoom, paint);
			}
		}
		// Symmetry's cursor is placed at the anchor rather than at the x, y passed in, and it is
		// drawn even when this cursor is hidden.
		Symmetry.drawCursor(canvas, pX1, pY1);
	}
	
	public static void destroy(){
		Symmetry.destroy();
	}
}
