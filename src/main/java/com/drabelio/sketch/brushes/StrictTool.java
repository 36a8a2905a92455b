/*
 * Draws guided shapes (line, rectangle, ellipse, pen path) from a drag. The touch handlers record
 * the down point and latest point, and draw previews the shape from getPath with a dashed paint.
 * onUp replays the finished path through FatFinger so the current brush paints it. PEN delegates
 * to a Pen2 instance, and two-finger gestures go to it or to Hand; DOTS only clears MainView.last.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;

import custom.utils.Line;
import custom.utils.Point;

public class StrictTool {

	public static final int LINE = 0;
	public static final int RECT = 1;
	public static final int ELLIPSE = 2;
	public static final int PEN = 3;
	public static final int DOTS = 4;
	/**
	 * Selected shape, read by every handler, so changing it mid-drag changes how that drag ends.
	 */
	public static int type = RECT;
	
	protected static float prevX,prevY;
	protected static float downX,downY;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Pen2 pen = new Pen2();
	
	public static void init(){
		paint.setColor(0xFFCCCCCC);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(2, 0, 0, 0xFF444444);
		DashPathEffect dash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(dash);
		destroy();
	}
	
	public static void onDown(int x, int y){
		prevX = x;
		prevY = y;
		downX = x;
		downY = y;
		if(type == PEN) {
			pen.onDown(x, y);
		}
		
	}
	public static void onMove(int x, int y){
		prevX = x;
		prevY = y;
		if(type == PEN) {
			pen.onMove(x, y);
		}
		if(type == DOTS){
			Line line = new Line(downX,downY,prevX,prevY);
			float angleDeg = (float)Math.toDegrees(line.getAngle());
			float scale = line.getLength()/50;
			// For DOTS, each move clears MainView.last to colour 0.
			MainView.last.eraseColor(0);
		}
		
	}
	public static void onUp(Canvas canvas){
		if(type == DOTS){
			Line line = new Line(downX,downY,prevX,prevY);
			float angle = line.getAngle();
			// DOTS sets Pressure.pressure to drag length / 25, e.g. 1 for a 25-pixel drag, and
			// clears MainView.last.
			Pressure.pressure = line.getLength()/25;
			MainView.last.eraseColor(0);
		}else{
			Path path = getPath();
			if(type == PEN){
				Stroke s = pen.onUp();
				// A null stroke from the pen means there is nothing to paint.
				if(s == null) 
					path = null;
				else
					path = s.attributes.path;
			}
			if(path != null){
				PathMeasure pm = new PathMeasure(path, false);
				float l = pm.getLength();
				// Paths under 5 pixels are dropped; destroy is then skipped, so the points remain.
				if(l < 5) return;
				int step = 20;
				float[] pos = new float[2];
				Pressure.pressure = 1;
				pm.getPosTan(0, pos, null);
				FatFinger.onDown((int)pos[0], (int)pos[1]);
				// Samples every 20 pixels at full pressure, then the exact end, so a 50-pixel path
				// feeds FatFinger at 0, 20, 40 and 50. Vector brushes skip the per-sample draw.
				for(int i = 0; i < l; i += step){
					Pressure.pressure = 1;
					pm.getPosTan(i, pos, null);
					FatFinger.onMove((int)pos[0], (int)pos[1]);
					if(!BrushManager.isVectorBrush())FatFinger.draw(canvas);
				}
				pm.getPosTan(l, pos, null);
				FatFinger.onMove((int)pos[0], (int)pos[1]);
				if(!BrushManager.isVectorBrush())FatFinger.draw(canvas);
				FatFinger.onUp(canvas);
				destroy();
			}
		}
	}
	public synchronized static void onMultiDown(int x1, int y1, int x2, int y2){
		if(type == PEN){
			pen.onMultiDown(x1, y1, x2, y2);
		}else{
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}
	public static void onMultiMove(int x1, int y1, int x2, int y2){
		if(type == PEN){
			pen.onMultiMove(x1, y1, x2, y2);
		}else{
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}
	public static void onMultiUp(){
		if(type == PEN){
			pen.onMultiUp();
		}else{
			Hand.onMultiUp();
		}
	}

	private static void destroy(){
		prevX = 0;
		prevY = 0;
		downX = 0;
		downY = 0;
	}
	
	public static void draw(Canvas canvas){
		if(type == DOTS) return;
		if(type == PEN){
			pen.draw(canvas);
		}else{
			Path path = getPath();
			canvas.drawPath(path, paint);
		}
	}
	
	public static Path getPath(){
		Path path = new Path();
		
		switch(type){
		case LINE:
			path.moveTo(downX, downY);
			path.lineTo(prevX, prevY);
			break;
		case RECT:
			// The far corner is rotated by Camera.deg about the down point, the rectangle is built
			// axis-aligned in that frame and then rotated back, so its sides follow the camera's
			// rotation. With Camera.deg 0 it is a plain box from the down point to the current
			// point.
			Matrix m = new Matrix();
			m.setRotate(Camera.deg, downX, downY);
			Point p = new Point(prevX, prevY);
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
			Matrix m2 = new Matrix();
			// The same rotation step places the oval's bounding box.
			m2.setRotate(Camera.deg, downX, downY);
			Point p2 = new Point(prevX, prevY);
			p2.transform(m2);
			path.addOval(new RectF(downX, downY, p2.x, p2.y), Path.Direction.CW);
			m2.setRotate(-Camera.deg, downX, downY);
			path.transform(m2);
			break;
		case PEN:
			// PEN returns Pen2's static path itself rather than a copy.
			path = Pen2.path;
			break;
		}
		return path;
	}
}
