/*
 * Turns another brush's strokes into erasing by wrapping it and forwarding every touch, draw,
 * cursor and transform call to it. While a stroke is in progress the wrapped brush paints in the
 * layer background colour. On release, onUp switches that paint to alpha 0 with a CLEAR transfer
 * mode and draws onto LayersManager.imageCanvas, which wipes the pixels under the path. destroy
 * undoes that paint change, and onDown calls it first so each new stroke previews normally again.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import java.io.BufferedWriter;
import java.io.IOException;

public class Eraser extends Brush{
	
	private Brush brush;
	public static int softness;
	
	/**
	 * Clears the wrapped brush's effects and paints it as a background-coloured outline, so the
	 * live preview looks like erased area.
	 */
	public Eraser(Brush brush) {
		super();
		type=BrushManager.ERASER;
		this.brush =brush;
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(LayersManager.background);
		this.brush.paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		// With index 0 the temp list is emptied each event, so it holds only the current path.
		if(index==0)
			ClipManager.temps.clear();
		brush.onDown(x,y);
		ClipManager.temps.add(brush.path);
		draw= true;
	}

	@Override
	public void onMove(int x, int y) {
		if(index==0)
			ClipManager.temps.clear();
		brush.onMove(x, y);
		ClipManager.temps.add(brush.path);
		prevX = x;
		prevY = y;
	}

	@Override
	public Stroke onUp() {
		// Alpha 0 combined with CLEAR makes drawing remove pixels rather than add colour.
		brush.paint.setAlpha(0);
		brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		draw(LayersManager.imageCanvas);
		if(index==0)
			ClipManager.temps.clear();
		Stroke s = getStroke();
		if(s!=null){
			s.attributes.brush = brush.copy();
			// Copies are stored so later changes to this eraser leave the recorded stroke
			// unchanged.
			s.brush = copy();
			s.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}else{
			// Without a stroke, the path is kept in the temp list instead.
			ClipManager.temps.add(brush.path);
		}
		draw = false;
		return s;
	}
	
	public void onMultiDown(int x1,int y1,int x2, int y2){
		brush.onMultiDown(x1, y1, x2, y2);
	}
	
	public void onMultiMove(int x1,int y1,int x2, int y2){
		brush.onMultiMove(x1, y1, x2, y2);
	}
	
	public void onMultiUp(){
		brush.onMultiUp();
		draw = true;
	}

	@Override
	public void draw(Canvas canvas) {
		brush.draw(canvas);
	}

	@Override
	public void redraw(Canvas canvas,Attributes attributes) {
		// Draws with the brush stored in the attributes onto the image canvas, not onto the canvas
		// passed in.
		Brush brush = attributes.brush;
		brush.redraw(LayersManager.imageCanvas,attributes);
	}
	
	public void drawCursor(Canvas canvas, int x, int y){
		brush.drawCursor(canvas, x, y);
	}

	@Override
	public Brush copy() {
		return new Eraser(brush.copy());
	}
	
	public void destroy(){
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}
	
	public Stroke getStroke(){
		Stroke s = brush.getStroke();
		if(s!=null){
			s.attributes.brush = brush.copy();
			s.brush = copy();
		}
		return s;
	}
	
	@Override
	public void setupDialog(BrushDialog dialog) {
		
	}
	
	public String toString(){
		StringBuilder builder = new StringBuilder();
		// -3 is the type tag this eraser writes first in save.
		builder.append(Integer.toString(-3));
		return builder.toString();
	}
	
	public void createFromString(String string){
		// The part before the first "a" is the paint and the next part is the path.
		String[] s = string.split("a");
		attributes.paint.set(PaintTracer.createFromString(s[0]));
		path = PathTracer.createPathFromString(s[1]);
		attributes.path.set(path);
		
		attributes.paint.setStyle(Paint.Style.STROKE);
		attributes.paint.setAlpha(0);
		attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Rebuilds the wrapped brush as a Simple brush carrying the CLEAR paint, so redraw erases
		// again.
		brush = new Simple(attributes.paint, true);
		brush.path = attributes.path;
		brush.attributes.paint.set(attributes.paint);
		attributes.brush = brush;
	}
	
	public void save(BufferedWriter buf, Attributes attrs) throws IOException {
		buf.write(Integer.toString(-3));
		buf.write("b");
		attrs.paint.save(buf);
		buf.write("a");
		attrs.path.save(buf);
	}
	
	public void transform(Matrix matrix){
		brush.transform(matrix);
	}

}
