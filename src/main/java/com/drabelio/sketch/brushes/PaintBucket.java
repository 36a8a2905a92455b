/*
 * Picks the color of the board bitmap under the finger, shows it in a ring around that point, and
 * reports the finished pick to Main.handler. onDown and onMove treat x and y as board pixel
 * positions: they store them, read the pixel there into color and set the ring's paint to it. draw
 * maps the stored point to the screen through the camera matrix while a press is active. onUp
 * sends message 74 once per press, unless cancel ran first.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.MainView;

import custom.utils.Point;

public class PaintBucket {

	private static int prevX;
	private static int prevY;
	private static boolean filling = false;
	private static boolean down = false;

	private static Paint newFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static int color = Color.BLACK;

	private static int w = 100;

	public static int tolerance = 10;

	public static void init(){

		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
		newFullPaint.setStyle(Paint.Style.FILL);

		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);

		// Here w ends up no more than 460 and no more than Camera.screen_h. At 460 the ring runs
		// from 57 to 115 px.
		w = Camera.screen_w;
		if (w>854)
			w=854; 
		if (w>480)
			w=480;
		if(w>Camera.screen_h)
			w=(int) Camera.screen_h;


		if(w>460)
			w=460;
	}

	public static void onDown(int x, int y){



		Point xy = new Point(x,y);
		prevX = (int) xy.x;
		prevY = (int) xy.y;

		// Passing null for lower reads only the board.
		color = getColor(x,y,MainView.board, null);

		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);

		down = true;
	}

	public static void onMove(int x, int y){
		Point xy = new Point(x,y);
		prevX = (int) xy.x;
		prevY = (int) xy.y;

		color = getColor(x,y,MainView.board, null);

		newFullPaint.setColor(color);
		newFullPaint.setAlpha(255);
	}

	public static void onUp(){
		if(down){
			down = false;

			// Clearing down first means a later onUp without a new onDown sends nothing.
			Main.handler.sendEmptyMessage(74);
		}
	}






	public static void draw(Canvas canvas){
		if(down){
			Point xy = new Point(prevX, prevY);
			xy.transform(Camera.getMatrix());
			int x = (int) xy.x;
			int y = (int) xy.y;
			Path circ = new Path();
			// The two circles run in opposite directions. Under the path's default winding fill,
			// the inner disc is left empty, so the fill shows only a ring between w/8 and w/4.
			circ.addCircle((int)x, (int)y, w/8, Path.Direction.CCW);
			circ.addCircle((int)x, (int)y, w/4, Path.Direction.CW);
			canvas.save();
			canvas.drawPath(circ, newFullPaint);
			canvas.drawPath(circ, stroke);

			canvas.restore();
		}
	}

	public static Point getPoint(){
		return new Point(prevX, prevY);
	}

	//Saves a lot of memory by not requiring a full sized canvas
	public static int getColor(int x, int y, Bitmap selected, Bitmap lower){		//TODO correct units here?

		// Shifting the bitmaps by minus x and minus y puts pixel (x,y) at (0,0) of a 1 by 1
		// bitmap. lower, when given, is drawn first so selected sits over it. A point outside the
		// bitmap reads as transparent 0.
		Bitmap bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas bitCanvas = new Canvas(bit);
		if(lower != null)
			bitCanvas.drawBitmap(lower, -(x), -(y), null);
		bitCanvas.drawBitmap(selected, -(x), -(y), null);


		int clr = bit.getPixel(0, 0);

		return clr;

	}




	/**
	 * Hides the ring and stops onUp from sending its message.
	 */
	public static void cancel() {
		down = false;

	}
}
