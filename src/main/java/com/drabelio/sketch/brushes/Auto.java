/*
 * Paints one random straight stroke per paint call while the paint flag is on. A copy of the
 * current brush goes down at a random point inside the bounds of region, moves 20 steps along a
 * random direction, then lifts. init turns painting on, and each onUp toggles it.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.brushes.master.Brush;

import custom.utils.Debugger;
import custom.utils.UsefulMethods;

public class Auto {
	
    static Region region = new Region();
	
	static boolean paint = true;
	
	public static void paint(Canvas canvas) {
		if(paint) {
			Brush brush = BrushManager.brush.copy();
			 
			Rect r = region.getBounds();
			
			float cx = (float) (r.left + Math.random() * r.width());
			float cy = (float) (r.top + Math.random() * r.height());

			float ang = (float) (Math.PI * 2.0 * Math.random());
			float mag = (float) UsefulMethods.rand(40f, 100f);
			
			int s = 20;
			
			for(int i = 0; i < s; i++) {
				// The offset grows by mag/20 per step and stops at 19/20 of mag; e.g. mag 100
				// gives 0, 5, 10, ..., 95 along the direction ang.
				float a = i / (float)(s) * mag;
				
				Pressure.pressure = 1;
				
				if(i == 0) {
					brush.onDown((int) cx, (int) cy);
				} else {
					brush.onMove((int) (cx + a * Math.cos(ang)), (int) (cy + a * Math.sin(ang)));
				}
				
				brush.draw(canvas);
				
				Pressure.pressure = 0;
			}
			
			brush.onUp(canvas);
		}
	}
	
	public static void init() {
		paint = true;
	}

	public static void onUp() {
		Debugger.print("here");
		paint = !paint;
	}

}
