/*
 * Static helper for guided shapes: lines, rectangles, ellipses, freehand strokes through Pen2, and
 * a dots mode. onDown fixes the anchor, onMove tracks the current point, and draw previews the
 * shape dashed through the camera matrix. onUp walks the finished path with PathMeasure and
 * replays it as a FatFinger down, move and up sequence at pressure 1, so the active brush paints
 * along it. All state is static and shared; init sets up the paint and clears the points.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.Stroke;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;

public class StrictTool {

	/**
	 * Values for type, which picks the shape getPath builds and how the touch handlers behave.
	 */
	public static final int LINE = 0;
	public static final int RECT = 1;
	public static final int ELLIPSE = 2;
	public static final int PEN = 3;
	public static final int DOTS = 4;
	
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static int type = RECT;

	/**
	 * downX/downY hold the anchor from onDown and prevX/prevY the latest point; destroy() sets all
	 * four to 0.
	 */
	protected static float prevX;
	protected static float prevY;
	protected static float downX;
	protected static float downY;

	private static Pen2 pen = new Pen2();

	public static void init(){
		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(2, 0, 0, Color.DKGRAY);

		DashPathEffect e = new DashPathEffect(new float[]{5,5,5,5}, 1);
		paint.setPathEffect(e);
		
		destroy();
	}

	public static void onDown(int x, int y) {
		prevX = x; prevY = y;
		downX = x; downY = y;
		if(type == PEN) pen.onDown(x, y);
	}

	public static void onMove(int x, int y) {
		prevX = x; prevY = y;
		if(type == PEN) pen.onMove(x, y);
		if(type == DOTS) {
			Line line = new Line(downX, downY, prevX, prevY);
			float a = (float) Math.toDegrees(line.getAngle());
			float l = line.getLength() / 50f;
			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
		}
	}

	public static void onUp(Canvas canvas) {
		if(type == DOTS){
			Line line = new Line(downX, downY, prevX, prevY);
			float a = line.getAngle();
			// DOTS takes pressure from drag length, so 100 units gives 4, and returns without
			// replaying a path.
			Pressure.pressure = line.getLength() / 25f;
			BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
			return;
		}

		Path path = getPath();
		if(type == PEN){
			Stroke stroke = pen.onUp();
			if(stroke == null) return;
			path = stroke.attributes.path;
		}

		if(path == null) return;

		PathMeasure pm = new PathMeasure(path, false);
		float l = pm.getLength();

		// Paths under 5 units long, such as a tap, paint nothing.
		if(l < 5) return;

		float[] pos = new float[2];
		// Samples every 10 units with pressure forced to 1; a 35-unit path gives moves at 0, 10,
		// 20 and 30, and the call after the loop adds the end at 35.
		int inc = 10;
		Pressure.pressure = 1;
		pm.getPosTan(0, pos, null);
		FatFinger.onDown((int) pos[0], (int) pos[1]);
		for(int i = 0; i < l; i += inc){
			Pressure.pressure = 1;
			pm.getPosTan(i, pos, null);
			FatFinger.onMove((int) pos[0], (int) pos[1]);
			if(!BrushManager.isVectorBrush())
				FatFinger.draw(canvas);
		}
		pm.getPosTan(l, pos, null);
		FatFinger.onMove((int) pos[0], (int) pos[1]);

		// Closed shapes get extra moves over the start of the path so the stroke runs past its
		// join; for a 400-unit path i takes 0, 10, 20 and 30.
		if(type == ELLIPSE || type == RECT
				|| (type == PEN && Pen2.close)){
			for(int i = 0; i < l / inc; i += inc){
				Pressure.pressure = 1;
				pm.getPosTan(i, pos, null);
				FatFinger.onMove((int) pos[0], (int) pos[1]);
				if(!BrushManager.isVectorBrush())
					FatFinger.draw(canvas);
			}
		}

		if(!BrushManager.isVectorBrush())
			FatFinger.draw(canvas);
		FatFinger.onUp(canvas);

		destroy();
	}

	public static synchronized void onMultiDown(int x1, int y1, int x2, int y2){
		if(type == PEN) pen.onMultiDown(x1, y1, x2, y2);
		else Hand.onMultiDown(x1, y1, x2, y2);
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2){
		if(type == PEN) pen.onMultiMove(x1, y1, x2, y2);
		else Hand.onMultiMove(x1, y1, x2, y2);
	}

	public static void onMultiUp(){
		if(type == PEN) pen.onMultiUp();
		else Hand.onMultiUp();
	}

	private static void destroy(){
		prevX = 0; prevY = 0;
		downX = 0; downY = 0;
	}

	public static void draw(Canvas canvas) {
		if(type == DOTS) return;
		if(type == PEN) pen.draw(canvas);
		else {
			Path path = getPath();
			Matrix m = Camera.getMatrix();
			path.transform(m);
			canvas.drawPath(path, paint);
		}
	}

	public static Path getPath(){
		Path path = new Path();
		Point p;
		Matrix m;
		switch (type) {
		case PEN:
			// Returns Pen2.path itself, not a copy, which is why draw sends PEN to pen.draw
			// instead of transforming this path.
			path = Pen2.path;
			break;
		case LINE:
			path.moveTo(downX, downY);
			path.lineTo(prevX, prevY);
			break;
		case RECT:
			// Rotates the current point by Camera.deg about the anchor, builds an axis-aligned box
			// there and rotates it back, so the sides follow that angle; with deg 0 both rotations
			// change nothing.
			m = new Matrix();
			m.setRotate(Camera.deg, downX, downY);
			p = new Point(prevX, prevY);
			p.transform(m);
			path.moveTo(downX, downY);
			path.lineTo(p.x, downY);
			path.lineTo(p.x, p.y);
			path.lineTo(downX, p.y);
			path.lineTo(downX, downY);
			path.close();
			m.setRotate(-Camera.deg, downX, downY);
			path.transform(m);
			break;
		case ELLIPSE:
			// Same rotate, build and rotate-back steps as RECT, with the oval inscribed in the box
			// from the anchor to the rotated point.
			m = new Matrix();
			m.setRotate(Camera.deg, downX, downY);
			p = new Point(prevX, prevY);
			p.transform(m);
			path.addOval(new RectF(downX, downY, p.x, p.y), Path.Direction.CW);
			m.setRotate(-Camera.deg, downX, downY);
			path.transform(m);
			break;
		}
		return path;
	}
}
