/*
 * Felt pen brush that redraws a sliding window of the latest touch points as one path onto
 * LayersManager.imageCanvas. It records each touch together with the number of draws made since
 * the previous touch, so a finished stroke can be replayed. onDown resets state and starts the
 * window. onMove skips short moves, trims the window and rebuilds the path. onUp records the last
 * touch, draws once more and wraps the touches in a Stroke. redraw feeds recorded touches back
 * through the same handlers, setting the shared Pressure.pressure before each call, and restores
 * the global blend settings and image afterwards.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BlendAttributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FeltPen extends Brush {

	/**
	 * Minimum distance in pixels a move must cover from the last accepted point before onMove
	 * records it.
	 */
	private static final double FILTER = 10;
	List<Float> pressures = new LinkedList<Float>();
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	/**
	 * Draw calls made since the last recorded touch; the next TouchEvent stores it so redraw
	 * repeats exactly that many draws, then it is reset to 0.
	 */
	int drawCount;
	/**
	 * The point window is capped at paths*3-1 = 23 points in onMove.
	 */
	private int paths = 8;
	
	public FeltPen(PaintTracer paintTracer, boolean smooth) {
		this.type = BrushManager.FELT_PEN;
		init(paintTracer, smooth);
	}

	private void init(PaintTracer paint2, boolean smooth) {
		this.smooth = smooth;
		// Cursor circle radius is half the stroke width, raised to 1 when the width is 0; e.g.
		// width 9 gives 4.5.
		this.size = paint2.getStrokeWidth()/2;
		if(size == 0)
			size = 1;
		paint.set(paint2);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeCap(Paint.Cap.ROUND);
		cursor.setColor(paint2.getColor());
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setAlpha(paint2.getAlpha());
		cursor.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void onDown(int x, int y) {
		// Clears leftover points, path, pressures and touches so every stroke starts empty.
		destroy();
		prevX = x;
		prevY = y;
		
		if(blend){
			// When blend is on, the paint colour is replaced by getBlendColor's result for this
			// point, passing twice the brush size.
			int blendColor = getBlendColor(x, y, paint.getColor(), (int)(2*size), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(blendColor), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
		} 
		
		pressures.add(Pressure.pressure);
		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		attributes.paint.set(paint);
		paint.applyShadowLayer();
		
		// The first touch stores drawCount 0 because nothing has been drawn before it.
		this.touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
			
	}

	@Override
	public void onMove(int x, int y) {

		// ignore moves shorter than the filter distance
		if(Math.sqrt(Math.pow(x-prevX, 2) + Math.pow(y-prevY, 2)) < FILTER)
			return;
		
		points.add(new Point(x, y));
		pressures.add(Pressure.pressure); 
		
		if(blend){
			int blendColor = getBlendColor(x, y, paint.getColor(), (int)(2*size), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(blendColor), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
		} 

		
		// Once the window reaches 24 points, the oldest are dropped until 23 remain, so the path
		// only covers the latest part of the stroke.
		if(points.size() >= paths*3) {
			while(points.size() > paths*3 - 1){
				points.remove(0);
			}
		}

		if (!points.isEmpty()) {
			// The path is rebuilt from the whole window on every accepted move rather than
			// extended.
			path.rewind();
			if (!smooth) {
				Point point = points.get(0);
				path.moveTo(point.x, point.y);
				for (int i = 1; i < points.size(); i++) {
					point = points.get(i);
					path.lineTo(point.x, point.y);
				}
				path.close();
			} else{
				quadSmooth(points, path);
			}
			
			if (points.size() > 1) {
				Point p1 = points.get(1);
				Point p2 = points.get(0);
				Line head = new Line(p1, p2);
				
				int last = points.size();
				p1 = points.get(last - 2);
				p2= points.get(last - 1);
				head.init(p1, p2);
				
			}
		}
	
		prevX = x;
		prevY = y;

		// Records this move with the draws made since the previous touch, then restarts the count
		// for the next one.
		this.touches.add(new TouchEvent(x, y, Pressure.pressure, this.drawCount));
		this.drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		// Captures the current blend settings into the stroke attributes; redraw applies them with
		// set().
		attributes.blendAttributes.remember();
		
		this.touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, this.drawCount));
		
		{
			// The last touch is added before this draw, so a replay reproduces it by calling onUp
			// rather than through a stored drawCount.
			draw(LayersManager.imageCanvas);			
		}
		
		Stroke stroke = null;
		if(!touches.isEmpty()){
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();
		return stroke;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		if(index == 0)
			Hand.onMultiDown(x1, y1, x2, y2);
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if(index == 0)
			Hand.onMultiMove(x1, y1, x2, y2);
		
	}

	@Override
	public void onMultiUp() {
		if(index == 0)
			Hand.onMultiUp();
		
	}

	@Override
	public void draw(Canvas canvas) {
		// Paints the current path onto LayersManager.imageCanvas and counts the call for the next
		// recorded touch.
		LayersManager.imageCanvas.drawPath(path, paint);
		this.drawCount ++;
	}

	@Override
	public Brush copy() {
		PaintTracer p= new PaintTracer(1);
		p.set(paint);
		// The new brush's init halves this paint's width again to get its size.
		FeltPen copy = new FeltPen(p, this.smooth);
		
		return copy;
	}

	@Override
	public void destroy() {
		drawCount = 0;
		pressures.clear();
		path.rewind();
		points.clear();
		attributes.reset();
		touches.clear();
		
	}

	@Override
	public void save(BufferedWriter buf, Attributes attrs) throws IOException {
	}

	@Override
	public void redraw(Canvas canvas, Attributes attrs) {
		// Keeps the current global blend settings and image so they can be restored after the
		// replay.
		BlendAttributes bfa = new BlendAttributes();
		bfa.remember();
		attrs.blendAttributes.set();
		String oldImage = ImageManager.image;
		ImageManager.image = attrs.image;
		this.paint.set(attrs.paint);
		
		TouchEvent touch;
		
		// Replay order: touch 0 goes to onDown, touches 1 to n-2 go to onMove, and each call is
		// followed by as many draws as the next touch stored. E.g. [down, move(drawCount 2),
		// up(drawCount 1)] gives onDown, 2 draws, onMove, 1 draw, then onUp. At least two touches
		// are needed because get(1) is read.
		touch = attrs.touches.get(0);
		Pressure.pressure = touch.pressure;
		onDown((int)touch.x1, (int)touch.y1);
		
		for(int i = 0; i < attrs.touches.get(1).drawCount; i ++)
			draw(canvas);
		
		for (int i = 1; i < attrs.touches.size() - 1; i ++) {
			touch = attrs.touches.get(i);
			Pressure.pressure = touch.pressure;
			onMove((int)touch.x1, (int)touch.y1);
			
			for(int j = 0; j < attrs.touches.get(i + 1).drawCount; j ++)
				draw(canvas);
		}
		
		touch = attrs.touches.get(attrs.touches.size() - 1);
		Pressure.pressure = touch.pressure;
		onUp();
		destroy();
		
		ImageManager.image = oldImage;
		bfa.set();
	}

	@Override
	public void setupDialog(BrushDialog brushDialog) {
	}

	@Override
	public void createFromString(String s) {
	}

	@Override
	public Stroke getStroke() {
		// Copies the recorded touches into the attributes, then pairs a copy of those attributes
		// with a new brush built from the current paint.
		attributes.touches.clear();
		
		for (TouchEvent touch : this.touches) 
			attributes.touches.add(touch);
		
		Attributes attrss = attributes.copy();
		return new Stroke(copy(), attrss);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
		// Crosshair 10 pixels across plus a circle of radius size-2.
		canvas.drawCircle(x, y, size - 2, cursor);
	}
	
	public String toString() {
		return "40";
	}

}
