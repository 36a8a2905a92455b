/*
 * Draws a short guide segment through the touch point, along the direction the finger is moving,
 * and forwards events to GuideLines and Symmetry. onMove keeps the segment centred on the touch
 * with half-length r, and drawCursor paints it with GuideLines.paint. Two-finger events go
 * straight to Symmetry.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;

public class TangentGuide {
	private static float prevX;
	private static float prevY;
	private static float r;
	public static boolean active;
	public static boolean prevActive;
	public static boolean draw;
	public static boolean crosshairs = false;
	private static Line line = new Line(0, 0, 0, 0);
	
	public static void init(){
		
	}
	
	public static void onDown(float x, float y){
		prevX = x;
		prevY = y;
		GuideLines.onDown(x, y);
	}
	
	public static void onMove(float x, float y){
		if(active){
			// At this point line still holds the previous segment, so its angle is the last
			// direction. When the finger has not moved (mag 0), that angle is kept instead of
			// taking the angle of a zero-length line.
			float prevAngle = line.getAngle();
			line.init(prevX, prevY, x, y);
			float mag = line.getLength();
			float angle = prevAngle;
			if(mag > 0){
				angle = line.getAngle();
				prevX = x;
				prevY = y;
				draw = true;
			}
			line.init(
					(float) (x - r*Math.cos(angle)), 
					(float) (y - r*Math.sin(angle)), 
					(float) (x + r*Math.cos(angle)), 
					(float) (y + r*Math.sin(angle)));
			GuideLines.onMove(x, y);
		}
		else{
			GuideLines.onMove(x, y);
			prevX = x;
			prevY = y;
		}
	}
	
	public static void onUp(Canvas canvas){
		draw = false;
		GuideLines.onUp(canvas);
	}
	
	public static void onMultiDown(float x1, float y1, float x2, float y2){
		// This hides the segment for the gesture, and only a later single-finger move of nonzero
		// length shows it again.
		draw = false;
		Symmetry.onMultiDown(x1, y1, x2, y2);
	}
	
	public static void onMultiMove(float x1, float y1, float x2, float y2){
		Symmetry.onMultiMove(x1, y1, x2, y2);
	}
	
	public static void onMultiUp(){
		Symmetry.onMultiUp();
	}
	
	public static void draw(Canvas canvas){
		Symmetry.draw(canvas);
	}
	
	public static void drawCursor(Canvas canvas, float x, float y){
		// These are optional full-screen vertical and horizontal lines through the cursor point.
		if(crosshairs){
			canvas.drawLine(x, 0, x, Camera.screen_h, GuideLines.paint);
			canvas.drawLine(0, y, Camera.screen_w, y, GuideLines.paint);
		}
		if(draw && active){
			canvas.drawLine(line.x1, line.y1, line.x2, line.y2, GuideLines.paint);
		}
		Symmetry.drawCursor(canvas, x, y);
	}
}
