/*
 * Draws short curved strokes that bend onto the nearest grid lines around the touch, using Grid's
 * spacing and stroke paint. Each drawHead call scatters ten random samples and snaps each one to a
 * grid intersection. The stroke fades as the sample gets closer to that intersection. load sets
 * the key and default before the inherited load reads them.
 */
package com.drabelio.sketch.brushes.deco;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;

public class GoGrid extends Grid {

	public GoGrid(){
		super();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}
	
	@Override
	public Brush copy() {
		Brush brush = new GoGrid();
		brush.load(Main.prefs);
		return brush;
	}
	
	public void drawHead(Canvas canvas, float x, float y, float size,
			float angle, int color, boolean reset){

		stroke.setColor(color);
		int value = (int)(size * 255);
		if(value > 255) value = 255;
		int difference = 260-value;
		value = (int)((Color.alpha(color)*255/255.0));
		stroke.setAlpha(value);
		
		int rx, ry;
		int x1, y1;
		Path path;
		float ratio;
		for(int j = 0; j < 10; j++){
			rx = (int)(x + Math.random()*size*100*Math.cos(Math.random()*2*Math.PI));
			ry = (int)(y + Math.random()*size*100*Math.sin(Math.random()*2*Math.PI));
			x1 = getClosestX(rx);
			y1 = getClosestY(ry);
			// This is the larger axis offset to the snapped point; with interval 50, a sample 25
			// px off gets half the color's alpha.
			ratio = (float) Math.max(Math.abs(x1-rx), Math.abs(y1-ry));
			stroke.setAlpha((int)((Color.alpha(color)) * (ratio/interval)));
			path = new Path();
			// The curve runs from the sample's column on the grid row to the grid column at the
			// sample's row, bending at the intersection.
			path.moveTo(rx, y1);
			path.quadTo(x1, y1, x1, ry);
			canvas.drawPath(path, stroke);
		}

	}
	
	public void save(SharedPreferences prefs){
		PREF_KEY = "GO_GRID";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		PREF_KEY = "GO_GRID";
		DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
