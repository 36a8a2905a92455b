/*
 * Pans, zooms and rotates the Camera from touch input using static state. One finger drags the
 * view through onDown and onMove; two fingers go through onMultiDown and onMultiMove, which
 * measure change against a snapshot of the camera and finger pair taken at multi-down. The multi
 * flag, set at multi-down and cleared at the next onDown, stops single-finger panning meanwhile.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;

public class Hand
{
	
	private static final float R_THRESHOLD = (float) (Math.PI / 10);
	
	private static boolean draw;
	private static int size;
	private static float ptx, pty, tX, tY; // point x, point y

	private static Line transform = new Line(0, 0, 0, 0);

	public static boolean rotate;
	private static float prevAngle, na, prevZoom, pZoom, prevTX, prevTY, prevDeg, prevPX, prevPY;
	private static float zoom;

	private static Matrix matrix = new Matrix();
	
	public static boolean multi = false;
	
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG), fill = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * The width is capped at 854, then 480, then Camera.h; on a 1080 by 1920 view that gives 480,
	 * a size of 96 and a text size of 24.
	 */
	public static void init(){
		
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3f);
		stroke.setShadowLayer(2.0f, 1.0f, 1.0f, Color.DKGRAY);

		fill.setColor(Color.LTGRAY);
		
		int w = Camera.w;
		if(w>854)
			w = 854;
		if(w>480)
			w = 480;
		if(w>Camera.h)
			w = Camera.h;
		size = w / 5;
		
		text.setTextSize(size/4);
		text.setTextAlign(Paint.Align.CENTER);
		text.setColor(Color.BLACK);
		
	}

	public static void onDown(float x, float y)
	{
		ptx = x;
		pty = y;
		tX = Camera.tx;
		tY = Camera.ty;
		multi = false;
		draw = true;
	}
	
	
	/**
	 * Movement is divided by zoom so content follows the finger: a 100 px drag at zoom 2 shifts
	 * the translation by 50. tX and tY stay float and only the values passed to Camera.update are
	 * cut to int, so fractional steps accumulate.
	 */
	public static void onMove(float x, float y)
	{		
		if(!multi){
			tX += (x - ptx) / Camera.zoom;
			tY += (y - pty) / Camera.zoom;
			ptx = x;
			pty = y;
			Camera.update((int)tX, (int)tY, Camera.zoom);
		}
	}
	
	
	public static void onUp()
	{
		draw = false;
	}

	public static void onMultiDown(float x1, float y1, float x2, float y2)
	{
		multi = true;
		transform.init(x1, y1, x2, y2);
		prevAngle = transform.getAngle();
		prevZoom = Camera.zoom;
		prevDeg = Camera.deg;
		pZoom = transform.getLength();

		prevTX = Camera.tx;
		prevTY = Camera.ty;

		Point center = transform.getCenter();
		prevPX = Camera.px;
		prevPY = Camera.py;

		ptx = center.x;
		pty = center.y;
		rotate = false;
	}
	
	
	public static void onMultiMove(float x1, float y1, float x2, float y2)
	{
		
		transform.init(x1, y1, x2, y2);
		Point center = transform.getCenter();

		Matrix m = new Matrix();
		m.postRotate(-Camera.deg);

		// The midpoint's movement since multi-down is scaled to content units, turned by the
		// inverse of the current rotation, and its x part multiplied by Camera.mirror before being
		// added to the translation saved at multi-down.
		float cx = (center.x - ptx) / Camera.zoom;
		float cy = (center.y - pty) / Camera.zoom;
		Point nxy = new Point(cx, cy);
		nxy.transform(m);
		cx = nxy.x;
		cy = nxy.y;

		float tx = prevTX + Camera.mirror * cx;
		float ty = prevTY + cy;
		
		// Rotation unlocks once the two-finger angle drifts past the threshold and stays on until
		// the next multi-down. The difference is in degrees, so R_THRESHOLD (PI/10) is converted
		// to degrees too, making the trigger 18 degrees.
		if(!rotate && Math.abs(getDifferenceAngle(Math.toDegrees(transform.getAngle()),Math.toDegrees(prevAngle))) > Math.toDegrees(R_THRESHOLD))
			rotate = true;
		
		
		// Zoom is the start zoom times the ratio of finger spacing: fingers 200 px apart at
		// multi-down and 300 now from zoom 1 give 1.5. Both calls pivot on the screen center, and
		// prevDeg is kept until rotation unlocks.
		if (rotate)
			Camera.update(tx, ty, prevZoom * transform.getLength() / pZoom, (float) (prevDeg + Math.toDegrees(transform.getAngle() - prevAngle)), Camera.screen_w / 2, Camera.screen_h / 2);
		else
			Camera.update(tx, ty, prevZoom * transform.getLength() / pZoom, prevDeg, Camera.screen_w / 2, Camera.screen_h / 2);
		
	}

	public static void onMultiUp()
	{
		
	}
	
	/**
	 * Returns b minus a wrapped into -180..180 degrees: a = 170 and b = -170 gives -340, then 20.
	 */
	private static float getDifferenceAngle(double a, double b)
	{

		double difference = b - a;
		while (difference < -180)
			difference += 360;
		while (difference > 180)
			difference -= 360;
		return (float) difference;
	}

}
