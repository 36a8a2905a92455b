/*
 * Draws a hairline from the previous sample to the current one, then adds shading strokes toward
 * nearby points returned by getNeighboringColors. For each neighbour it draws only the middle part
 * of the segment between that point and the sample, leaving gaps at both ends. lastX and lastY
 * carry the previous sample; starting, set again by destroy, makes the first call draw a
 * zero-length joining line.
 */
package com.drabelio.sketch.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

import custom.utils.Line;
import custom.utils.Point;

import java.util.List;

public class Shader extends Standard{

	private Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;
	private boolean starting = true;

	public Shader(){
		// Width 0 makes Android draw one-pixel hairlines whatever the canvas scale.
		shadePaint.setStrokeWidth(0);
		shadePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public Brush copy(){
		Brush ret = new Shader();
		ret.load(Main.prefs);
		return ret;
	}
	
	@Override
	public void drawHead(Canvas can, float x, float y, float pressure,
			float angle, int color, boolean real) {
		if(starting){
			lastX = x;
			lastY = y;
			starting = false;
		}
		shadePaint.setColor(color);
		// The search radius is 50 at full pressure; it is passed with the fixed argument 10 and
		// the angle.
		float size = 50 * pressure;
		List<Point> points = getNeighboringColors(x, y, color, size, 10, angle);
		can.drawLine(lastX, lastY, x, y, shadePaint);
		for(Point point : points){
			Line line = new Line(point.x, point.y, x, y);
			// t from 0.1 to 0.9 keeps the middle 80 percent of each neighbour-to-sample segment.
			Point p1 = line.getPointAtT(0.1f);
			Point p2 = line.getPointAtT(0.9f);
			can.drawLine(p1.x, p1.y, p2.x, p2.y, shadePaint);
		}
		lastX = x;
		lastY = y;
	}

	public void destroy(){
		super.destroy();
		starting = true;
	}
	
	public void save(SharedPreferences prefs){
		Standard.PREF_KEY = "SHADER";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		Standard.PREF_KEY = "SHADER";
		// Defaults must be set before super.load, which falls back to them when a preference is
		// absent.
		Standard.DEFAULT_FLOW = 20;
		Standard.DEFAULT_PRESSURE_EFFECTS = 2;
		super.load(prefs);
	}

}
