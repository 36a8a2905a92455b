/*
 * Samples the composited color under a touch point and shows it in a ring. Each down or move event
 * stores the point and renders the lower layers, the current layer and the reference images into a
 * sample bitmap, then reads one pixel. Release reports the color to the listener.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.ReferenceImage;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;

public class Eyedropper {
	public static ColorPickerView.OnColorChangeListener listener;
	public static int color = Color.WHITE;
	/**
	 * x and y are the ring position before the camera transform. w sets the ring size and the
	 * offset used to park it.
	 */
	private static int x = 0, y = 0, w = 100;
	
	//view specific
	private static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static void init(){
		// Example: a 1080 by 1920 camera gives 1920, capped to 460, which makes ring radii of 115
		// and 57 in integer division.
		w = Math.max(Camera.w, Camera.h);
		if(w>460){
			w=460;
		}
		( newFullPaint).setColor(color);
		( newFullPaint).setAlpha(255);
		( newFullPaint).setStyle(Paint.Style.FILL);
		
		( stroke).setColor(Color.LTGRAY);
		( stroke).setDither(true);
		( stroke).setStyle(Paint.Style.STROKE);
		( stroke).setStrokeJoin(Paint.Join.ROUND);
		( stroke).setStrokeCap(Paint.Cap.ROUND);
		( stroke).setStrokeWidth(3);
		( stroke).setShadowLayer(2, 1, 1, Color.DKGRAY);
		x = Camera.screen_w/2;
		y = Camera.screen_h/2;
	}
	
	public static void draw(Canvas canvas){
		Point xy = new Point(x, y);
		xy.transform(Camera.getMatrix());
		int x = (int)xy.x;
		int y = (int)xy.y;
		( newFullPaint).setColor(color);
		Path circ = new Path();
		circ.addCircle(x, y, w/4, Path.Direction.CW);
		// The inner circle runs opposite to the outer one, so under the default winding fill it
		// becomes a hole and the path fills as a ring.
		circ.addCircle(x, y, w/8, Path.Direction.CCW);
		canvas.drawPath(circ, newFullPaint);
		canvas.drawPath(circ, stroke);
		canvas.drawPath(circ, stroke);
	}
	
	public static void onDown(int x, int y){
		Eyedropper.x = x;
		Eyedropper.y = y;
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), BitmapManager.getBottomLayersBitmap());
	}
	
	/**
	 * The color is sampled again on every move, but the listener hears only the final value on
	 * release.
	 */
	public static void onMove(int x, int y){
		Eyedropper.x = x;
		Eyedropper.y = y;
		color = getColor(x, y, BitmapManager.getCurrentLayerBitmap(), BitmapManager.getBottomLayersBitmap());
	}
	
	/**
	 * Moves the stored position to (-w,-w) after reporting the color.
	 */
	public static void onUp(){
		if(listener!=null) listener.colorChanged(color);
		x = -w;
		y = -w;
	}
	
	public static int getColor(int x, int y, Bitmap selected, Bitmap lower){
		Point xy = new Point(x, y);
		xy.transform(Camera.getMatrix());
		Matrix m = new Matrix();
		// Shifts the layers so the pixel at (x,y) lands on sample pixel (0,0), the only pixel read
		// below.
		m.postTranslate(-x, -y);
		// Clearing first stops an earlier sample from showing through transparent areas.
		BitmapManager.getSampleBitmap().eraseColor(0x0);
		if(lower!=null) BitmapManager.getSampleCanvas().drawBitmap(lower, m, null);
		BitmapManager.getSampleCanvas().drawBitmap(selected, m, null);
		
		BitmapManager.getSampleCanvas().save();
		// Reference images are placed using the camera-mapped point instead of the raw one.
		BitmapManager.getSampleCanvas().translate(-xy.x, -xy.y);
		for(ReferenceImage ref : Sketchbook.images){
			ref.draw(BitmapManager.getSampleCanvas());
		}
		BitmapManager.getSampleCanvas().restore();
		
		int pixel[] = new int[1];
		BitmapManager.getSampleBitmap().getPixels(pixel, 0, 1, 0, 0, 1, 1);
		int clr = pixel[0];

		if(Color.alpha(clr)==0){
			clr = Color.WHITE;
		}
		// Alpha is forced to full: 0x80FF0000 becomes 0xFFFF0000, and a fully transparent pixel
		// becomes white.
		clr = Color.argb(255, Color.red(clr), Color.green(clr), Color.blue(clr));
		return clr;
	}
	
	/**
	 * Moves the position away as onUp does, but does not notify the listener.
	 */
	public static void cancel(){
		x = -w;
		y = -w;
	}
}
