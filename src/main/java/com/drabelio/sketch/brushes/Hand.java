/*
 * Pans, zooms and rotates the shared Camera from touch gestures, using only static state. With one
 * finger, onDown records where the finger is and the Camera translation. Each onMove then adds the
 * finger's movement, divided by the zoom, to that translation. With two fingers, the pair is held
 * as a Line. onMultiDown records the camera and the line's angle, length and center, and
 * onMultiMove rebuilds the camera from those recorded values, so onMultiDown must run before
 * onMultiMove. Rotation is ignored until the fingers have turned past a threshold.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;
import custom.utils.Point;

public class Hand {

	private static float ptx;
	private static float pty;
	private static float tX;
	private static float tY;
	private static float zoom;


	public static boolean rotate;
	/**
	 * The threshold is π/10 radians, which is 18 degrees. It is compared in degrees in
	 * onMultiMove.
	 */
	private static final float R_THRESHOLD = (float) Math.PI/10;// React only if changing more than this
	private static float prevDeg;
	private static float prevZoom, pZoom;
	private static float prevAngle;
	private static float prevTX, prevTY;
	private static float prevPX, prevPY;
	private static float na;

	private static boolean draw;
	public static boolean multi = false;

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static int size;
	
	private static Line transform = new Line(0,0,0,0);
	private static Matrix matrix = new Matrix();
	
	public static void init() {

		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		fill.setColor(Color.LTGRAY);
		
		// Here w ends up no more than 480 and no more than Camera.h. For a 1080 by 1920 view, w is
		// 480, size is 96 and the text size is 96/4 = 24.
		int w = Camera.w;
		if (w>854)
			w=854; 
		if (w>480)
			w=480;
		if(w>Camera.h)
			w=(int) Camera.h;

		size = w/5;
		text.setTextSize(size/4);
		text.setTextAlign(Paint.Align.CENTER);
		text.setColor(Color.BLACK);
	}

	public static void onDown(int x,int y){
		
		ptx=x;
		pty=y;
		tX = Camera.tx;
		tY = Camera.ty;

		multi = false;

		draw = true;
	}

	public static void onMove(int x,int y){
		// Once a second finger has landed, single-finger moves are ignored until the next onDown
		// clears multi.
		if(!multi){

			// Dividing by the zoom turns screen pixels into camera units. For example, a 20 px
			// drag at zoom 2 moves tX by 10. tX stays a float, so fractions build up even though
			// Camera gets an int.
			tX = tX + (x-ptx)/Camera.zoom;
			tY = tY + (y-pty)/Camera.zoom;
			ptx = x;
			pty = y;

			Camera.update((int) tX, (int) tY, Camera.zoom);
		}
	}

	public static void onUp(){
		draw = false;

	}

	public static void onMultiDown(int x1, int y1, int x2, int y2){

		multi = true;
		transform.init((float)x1, (float)y1, (float)x2, (float)y2);

		prevAngle = (float)(transform.getAngle());
		prevZoom = Camera.zoom;
		prevDeg = Camera.deg; 

		// pZoom is the finger distance at the start. The zoom later becomes prevZoom times the
		// current length divided by pZoom, so spreading from 100 to 150 px at zoom 1 gives 1.5.
		pZoom =  transform.getLength();
		prevTX = Camera.tx;
		prevTY = Camera.ty;
		Point center = transform.getCenter(); 
		prevPX=Camera.px;
		prevPY=Camera.py;
		ptx = center.x;
		pty = center.y;

		rotate = false;

	}

	public static void onMultiMove(int x1, int y1, int x2, int y2){	

		transform.init((float)x1, (float)y1, (float)x2, (float)y2);
		Point center = transform.getCenter();
		
		Matrix m = new Matrix();
		
		// The center's movement since onMultiDown is scaled to camera units, then rotated by the
		// negative camera angle so the pan follows the rotated view.
		m.postRotate(-Camera.deg);
		
		float cx =(center.x-ptx)/Camera.zoom;
		float cy =(center.y-pty)/Camera.zoom;
		
		Point nxy = new Point(cx, cy);
		
		nxy.transform(m);
		
		cx = nxy.x;
		cy = nxy.y;
		
		// Only x is multiplied by Camera.mirror. Both values are cut to whole numbers.
		float tx = (int) (prevTX+ Camera.mirror * (cx));
		float ty = (int) (prevTY+ (cy));

		// Once the wrapped angle change passes 18 degrees, rotate stays true for the rest of the
		// gesture; only onMultiDown clears it.
		if(!rotate && Math.abs(getDifferenceAngle(Math.toDegrees((double) transform.getAngle()),Math.toDegrees((double) prevAngle))) > Math.toDegrees(R_THRESHOLD)){
			rotate = true;
		}
		if(rotate)
			Camera.update( tx, ty, prevZoom * transform.getLength() / pZoom, (float) (prevDeg+ Math.toDegrees(transform.getAngle() - prevAngle)), Camera.screen_w/2,Camera.screen_h/2);
		else
			Camera.update( tx, ty, prevZoom * transform.getLength() / pZoom, prevDeg, Camera.screen_w/2,Camera.screen_h/2);
	}

	public static void onMultiUp(){

	}
	
    /**
     * Wraps angleTo minus angleFrom into the range -180 to 180. For example, from 170 to -170
     * gives -340, which becomes 20.
     */
    private static float getDifferenceAngle(double angleFrom, double angleTo) {
        double difference = angleTo - angleFrom;
        while (difference < -180) difference += 360;
        while (difference > 180) difference -= 360;
        return (float) difference;
    }
}
