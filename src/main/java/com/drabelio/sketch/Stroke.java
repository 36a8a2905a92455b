/*
 * Replays a recorded stroke through its brush: the first touch goes to onDown, middle ones to
 * onMove and the last to onUp, with the global Pressure.pressure set from each touch and draw
 * called after every step.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;

import com.drabelio.sketch.brushes.master.Brush;

public class Stroke {
	public Brush brush;
	public Attributes attributes;
	public int id;
	
	public Stroke(Brush brush, Attributes attributes){
		this.brush = brush;
		this.attributes = attributes;
	}
	
	public void redraw(Canvas canvas){
		if(brush != null && attributes != null){
			for(int i=0; i<attributes.touches.size(); i++){
				TouchEvent touch = attributes.touches.get(i);
				// A one-touch stroke only reaches onDown, never onUp.
				if(i==0){
					Pressure.pressure = touch.pressure;
					brush.onDown((int)touch.x1, (int)touch.y1);
				} else if(i<attributes.touches.size()-1){
					Pressure.pressure = touch.pressure;
					brush.onMove((int)touch.x1, (int)touch.y1);
				} else {
					Pressure.pressure = touch.pressure;
					brush.onUp(canvas);
				}
				brush.draw(canvas);
			}
		}
	}
	
}
