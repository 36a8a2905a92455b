/*
 * Shifts the drawing point away from the finger and hands every touch event on to LazyFinger.
 * While active, each point moves fatMag/zoom units along an angle that is fixed at touch-down from
 * ang plus angleOffset degrees. When inactive, the raw coordinates pass through unchanged. The
 * mode field picks whether single-touch events (SINGLE) or two-finger events (MULTI) carry the
 * shifted stroke, and drawCursor marks the shifted point kept in prevX/prevY.
 */
package com.dalvetec.infinitestudio.sketchbook.cursors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class FatFinger {
	public static boolean active = false;
	public static boolean prevActive = false;
	public static int fatMag = 0;
	public static int prevFatMag = 0;
	public static int angleOffset = 0;
	public static float ang;
	private static float angle;
	public static int prevAngleOffset = 0;
	public static float px;
	public static float py;
	
	public static final int SINGLE = 0;
	public static final int MULTI = 1;
	public static int mode = SINGLE;
	public static int prevMode = SINGLE;
	
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static float prevX;
	private static float prevY;
	public static boolean draw;
	
	private static Line line = new Line(0, 0, 0, 0);
	
	public static void init(){
		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(1, 1, 1, Color.DKGRAY);
		
	}
	
	public static void onDown(float x, float y){
		px = x;
		py = y;
		if(active){
			line.init(x, y, Camera.screen_w/2, Camera.screen_h/2);
			// The angle is fixed here for the whole stroke and reused by onMove and onMultiMove,
			// so a change to ang or angleOffset takes effect only at the next touch-down. Example:
			// fatMag 40, zoom 2 and angle 0 put the point 20 units right of the touch.
			angle = (float) (ang + Math.toRadians(angleOffset));
			prevX = x + (float) (fatMag * (1/Camera.zoom) * Math.cos(angle));
			prevY = y + (float) (fatMag * (1/Camera.zoom) * Math.sin(angle));
			if(mode == SINGLE){
				LazyFinger.onDown(prevX, prevY);
			}
		}
		else{
			LazyFinger.onDown(x, y);
			prevX = x;
			prevY = y;
		}
		draw = true;
	}
	
	public static void onMove(float x, float y){
		draw = true;
		px = x;
		py = y;
		if(active){
			prevX = x + (float) (fatMag * (1/Camera.zoom) * Math.cos(angle));
			prevY = y + (float) (fatMag * (1/Camera.zoom) * Math.sin(angle));
			if(mode == SINGLE && active){
				LazyFinger.onMove(prevX, prevY);
			}
		}
		else{
			LazyFinger.onMove(x, y);
			prevX = x;
			prevY = y;
		}
	}
	
	public static void onUp(Canvas canvas){
		draw = false;
		// In active MULTI mode this skips ending the stroke, because onMultiDown started it and
		// onMultiUp ends it.
		if(mode == SINGLE || !active){
			LazyFinger.onUp(canvas);
		}
	}
	
	public static void onMultiDown(float x1, float y1, float x2, float y2){
		if(mode == MULTI && active){
			// The two-finger gesture starts one shifted stroke at the point left by the preceding
			// onDown, and the second finger is ignored.
			LazyFinger.onDown(prevX, prevY);
		}
		else{
			LazyFinger.onMultiDown(x1, y1, x2, y2);
		}
	}
	
	public static void onMultiMove(float x1, float y1, float x2, float y2){
		if(mode == MULTI && active){
			// As in onMove, this offset is divided by zoom.
			prevX = x1 + (float) (fatMag * (1/Camera.zoom) * Math.cos(angle));
			prevY = y1 + (float) (fatMag * (1/Camera.zoom) * Math.sin(angle));
			LazyFinger.onMove(prevX, prevY);
		}
		else{
			LazyFinger.onMultiMove(x1, y1, x2, y2);
		}
	}
	
	public static void onMultiUp(Canvas canvas){
		draw = false;
		if(mode == MULTI && active){
			LazyFinger.onUp(canvas);
		}
		else{
			LazyFinger.onMultiUp();
		}
	}
	
	public static void draw(Canvas canvas){
		LazyFinger.draw(canvas);
	}
	
	public static void drawCursor(Canvas canvas){
		if(draw){
			if(active){
				// This is a red cross, 5 units to each side, drawn only while active and while a
				// touch is down.
				canvas.drawLine(prevX - 5, prevY, prevX + 5, prevY, paint);
				canvas.drawLine(prevX, prevY - 5, prevX, prevY + 5, paint);
			}
			LazyFinger.drawCursor(canvas, prevX, prevY);
		}
		
	}
	
	public static void destroy(){
		LazyFinger.destroy();
	}
}
