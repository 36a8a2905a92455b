/*
 * Turns a wrapped brush into a cutter. Its paint has its effects cleared and is set to a
 * background-colored fill using the CLEAR transfer mode, and every touch and draw call is
 * forwarded to it. While dragging, the wrapped brush's path is placed in ClipManager.temps. On
 * release that path goes to ClipManager with a CLEAR paint, and a stroke result is built from it.
 * Recorded strokes carry a copy of the wrapped brush as their attributes brush and a Knife copy as
 * their brush.
 */
package com.drabelio.sketch.brushes.miscellaneous;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeResult;
import com.drabelio.sketch.brushes.master.Brush;

public class Knife extends Brush {

	public Brush brush;
	
	public static int softness = 0;
	
	public Knife(Brush brush) {
		type = BrushManager.KNIFE;
		
		this.brush = brush;
		
		this.brush = brush;
		
		this.brush.paint.clearEffects();
		
		this.brush.paint.setColor(MainView.background);
		this.brush.paint.setStyle(Paint.Style.FILL);
		this.brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public void onDown(int x, int y) {
		ClipManager.clear();
		
		// destroy only resets the wrapped paint to alpha 255 with no transfer mode; onUp applies
		// CLEAR again to the clip paint and the stroke paint.
		destroy();
		prevX = x;
		prevY = y;

		// temps is cleared only when the static Brush.index is 0; with any other index the path is
		// appended to what is already there.
		if(Brush.index == 0)
			ClipManager.temps.clear();
		
		brush.onDown(x, y);
		
		// Added after brush.onDown, so temps holds the wrapped brush's path object for this
		// stroke.
		ClipManager.temps.add(((Brush)brush).path);
		
		draw = true;
	}
	
	public void onMove(int x, int y) {
		if(Brush.index == 0)
			ClipManager.temps.clear();
		
		brush.onMove(x, y);
		
		ClipManager.temps.add(((Brush)brush).path);
		
		prevX = x;
		prevY = y;
	}
	
	@Override
	public StrokeResult onUp(Canvas canvas) {
		// The clip paint copies the wrapped paint and forces CLEAR, because destroy removed the
		// transfer mode on onDown.
		Paint clip = new Paint(Paint.ANTI_ALIAS_FLAG);
		clip.set(brush.paint);
		clip.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		Path temp = new Path();
		temp.set(((Brush)brush).path);
		temp.transform(Camera.getReverseMatrix());
		
		ClipManager.addPath(((Brush)brush).path);
		ClipManager.clearPaint.set(clip);
		if(Brush.index == 0)
			ClipManager.temps.clear();
		
		Stroke stroke = null;
		// A stroke is requested only for a non-empty path; an empty one yields an empty
		// StrokeResult and puts the path back into temps.
		if(!((Brush)brush).path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		StrokeResult result;
		
		if(stroke == null) {
			ClipManager.temps.add(((Brush)brush).path);
			destroy();
			result = new StrokeResult();
		}else{
			stroke.attributes.brush = brush.copy();
			stroke.brush = copy();
			stroke.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			
			PathTracer temp1 = new PathTracer();
			temp1.set(((Brush)brush).path);
			
			// Spacing is twice the global width, times the wrapped brush's maxPressure outside
			// SCREEN mode; width 5 and maxPressure 0.6 give 6.
			float spacing = 2 * PaintManager.width;
			
			float pressure = Pressure.mode != Pressure.SCREEN ? ((Brush)brush).maxPressure : 1;
			
			result = new StrokeResult(temp1, pressure * spacing);
			destroy();
		}

		return result;
	}
	
	@Override
	public void onMultiDown(int x, int y, int x1, int y1) {
		brush.onMultiDown(x, y, x1, y1);
	}
	
	@Override
	public void onMultiMove(int x, int y, int x1, int y1) {
		brush.onMultiMove(x, y, x1, y1);
	}
	
	@Override
	public void onMultiUp() {
		brush.onMultiUp();
		draw = true;
	}
	
	@Override
	public void draw(Canvas canvas) {	
		brush.draw(canvas);
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		brush.drawCursor(canvas, x, y);
	}
	
	@Override
	public Brush copy() {
		return new Knife(((Brush)brush).copy());
	}
	
	@Override
	public void destroy() {
		((Brush)brush).paint.setAlpha(255);
		((Brush)brush).paint.setXfermode(null);
	}
	
	@Override
	public Stroke getStroke() {
		Stroke stroke = ((Brush)brush).getStroke();
		stroke.attributes.brush = ((Brush)brush).copy();
		stroke.brush = copy();
		return stroke;
	}
	
}
