/*
 * Samples the current layer's color under the finger into `color` and previews it as a filled ring
 * at that point while the finger is down. On release, it passes the last point to `listener`,
 * which must be set by then. Points are in layer coordinates: `getColor` reads them directly, and
 * `draw` maps them through the camera matrix.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class PaintBucket {
	
	private static boolean filling = false;
	private static boolean down = false;
	
	private static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static int color = Color.BLACK;
	
	private static int w = 100;
	public static int tolerance = 32;
	
	private static int prevX, prevY;
	
	public interface OnFillListener{
		public void onFill(int x, int y);
	}
	
	public static OnFillListener listener;
	
	public static void init(){
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Style.FILL);
		
		stroke.setColor(Color.LTGRAY);
	    stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
	    stroke.setStrokeCap(Paint.Cap.ROUND);
	    stroke.setStrokeWidth(3);   
	    stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
	    
		// The chain of limits leaves w = min(screen width, screen height, 460); a 1080x1920 screen
		// gives 460, so the ring radii are 57 and 115.
		w = Camera.screen_w;
		
		if(w > 854){
			w = 854;
		}
		
		if(w > 480){
			w = 480;
		}
		
		if(w > Camera.screen_h){
			w = Camera.screen_h;
		}
		
		if(w > 460){
			w = 460;
		}
	}
	
	public static void onDown(int x, int y){
		Point xy = new Point(x, y);
		
		prevX = (int)xy.x;
		prevY = (int)xy.y;
		
		// The sampled color includes alpha, so the alpha is forced back to 255 to make the ring
		// opaque.
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), null);
		
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		
		down = true;
	}
	
	public static void onMove(int x, int y){
		Point xy = new Point(x, y);
		
		prevX = (int)xy.x;
		prevY = (int)xy.y;
		
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), null);
		
		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
	}
	
	public static void onUp(){
		// `down` makes the notification happen at most once per touch, and `cancel` can clear it
		// to skip the notification.
		if(down){
			down = false;
			listener.onFill(prevX, prevY);
		}
	}
	
	public static void draw(Canvas canvas){
		if(down){
			Point xy = new Point(prevX, prevY);
			xy.transform(Camera.getMatrix());
			
			int x = (int)xy.x;
			int y = (int)xy.y;
			
			Path circ = new Path();
			// The inner circle winds opposite to the outer one, so under the default winding fill
			// rule it becomes a hole and the fill is a ring.
			circ.addCircle(x, y, w/8, Path.Direction.CCW);
			circ.addCircle(x, y, w/4, Path.Direction.CW);
			
			canvas.save();
			
			canvas.drawPath(circ, newFullPaint);
			canvas.drawPath(circ, stroke);
			
			canvas.restore();
		}
	}
	
	public static Point getPoint(){
		return new Point(prevX, prevY);
	}
	
	public static int getColor(int x, int y, Bitmap selected, Bitmap lower){
		// Drawing at (-x, -y) puts pixel (x, y) at the origin of a 1x1 bitmap. `lower` goes first
		// so `selected` blends over it, and a point outside both bitmaps reads as 0, fully
		// transparent.
		Bitmap bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas bitCanvas = new Canvas(bit);
		if(lower != null) {
			bitCanvas.drawBitmap(lower, -x, -y, null);
		}
		bitCanvas.drawBitmap(selected, -x, -y, null);
		return bit.getPixel(0, 0);
	}
	
	public static void cancel(){
		down = false;
	}
}
