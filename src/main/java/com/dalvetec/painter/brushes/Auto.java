/*
 * Paints random straight strokes with a copy of the current brush while a toggle is on. Each paint
 * call picks a random start inside region's bounds, a random angle and a length m, then feeds 20
 * touch events to the brush; onUp flips the toggle and init turns it back on.
 */
package com.dalvetec.painter.brushes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class Auto {
	
	static Region region = new Region();
	static boolean paint = true;
	
	public static void paint(Canvas canvas){

		if(paint){
			Brush brush = BrushManager.brush.copy();
			Rect r = region.getBounds();
			float tx = (float)(r.left + (Math.random() * r.width()));
			float ty = (float)(r.top + (Math.random() * r.height()));
			float angle = (float)(Math.PI * 2 * Math.random());
			float m = UsefulMethods.rand(40f, 100f);
			
			for(int i = 0; i < 20; i++){
				// With m of 80 the points step 4 pixels apart and the last lands 76 pixels from
				// the start.
				float mag = i / 20f * m;
				Pressure.pressure = 1f;
				if(i == 0)
					brush.onDown((int)tx, (int)ty);
				else{
					brush.onMove((int)(tx + mag * Math.cos(angle)), (int)(ty + mag * Math.sin(angle)));
				}
				brush.draw(canvas);
				Pressure.pressure = 0;
			}
			
			brush.onUp(canvas);
		}
	}
	
	public static void init(){
		paint = true;
	}
	
	public static void onUp(){
    	Debugger.print("here");
    	paint = !paint;
	}

}
