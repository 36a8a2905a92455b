/*
 * Paints a continuous ribbon by joining consecutive samples with filled quadrilaterals whose width
 * across the stroke grows with pressure. Each drawHead finds a left and a right edge point
 * perpendicular to the angle, fills the quad between the previous pair and the new pair, and then
 * keeps the new pair. The starting flag, set again by destroy, stops the first sample from
 * bridging back to the last stroke's edge.
 */
package com.drabelio.sketch.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

import custom.utils.Point;

public class Ramper extends Standard{

	private boolean starting = true;
	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point lastL = new Point(0, 0);
	private Point lastR = new Point(0, 0);

	public Ramper(){
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	public Brush copy(){
		Brush ret = new Ramper();
		ret.load(Main.prefs);
		return ret;
	}
	
	@Override
	public void drawHead(Canvas can, float x, float y, float pressure,
			float anglef, int color, boolean real) {
		// Channels are shifted by (width/100 - pressure) * -200, then clamped to 0..255; with
		// width 50 and pressure 0.8 the shift is (0.5 - 0.8) * -200 = 60, lightening the colour,
		// while pressure below 0.5 darkens it.
		int grayScale = (int)((PaintManager.width / 100.0f - pressure) * -200);
		int red = Color.red(color) + grayScale;
		int green = Color.green(color) + grayScale;
		int blue = Color.blue(color) + grayScale;
		if(red < 0) red = 0;
		if(green < 0) green = 0;
		if(blue < 0) blue = 0;
		if(red > 255) red = 255;
		if(green > 255) green = 255;
		if(blue > 255) blue = 255;
		fill.setColor(Color.argb(Color.alpha(color), red, green, blue));
		float angle = (float)Math.toRadians(anglef);
		int size = 50;
		// r1 lies 90 degrees clockwise of the angle and l1 90 degrees counter-clockwise, each
		// 50*pressure from the sample, so at pressure 1 they are 100 apart.
		Point r1 = new Point((float)(x + size*pressure*Math.cos(angle + Math.PI/2)), (float)(y + size*pressure*Math.sin(angle + Math.PI/2)));
		Point l1 = new Point((float)(x + size*pressure*Math.cos(angle - Math.PI/2)), (float)(y + size*pressure*Math.sin(angle - Math.PI/2)));
		// On the first sample both edges equal the new ones, so the quad collapses to a line
		// instead of reaching from an old position.
		if(starting){
			lastL = l1;
			lastR = r1;
		}
		Path path = new Path();
		path.moveTo(lastL.x, lastL.y);
		path.lineTo(lastR.x, lastR.y);
		path.lineTo(r1.x,r1.y);
		path.lineTo(l1.x, l1.y);
		path.close();
		can.drawPath(path, fill);
		can.drawPath(path, stroke);
		lastL = l1;
		lastR = r1;
		starting = false;
	}

	public void destroy(){
		super.destroy();
		starting = true;
	}
	
	public void save(SharedPreferences prefs){
		Standard.PREF_KEY = "RAMPER";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		Standard.PREF_KEY = "RAMPER";
		Standard.DEFAULT_SPREAD = 0.8f;
		Standard.DEFAULT_HEAD_ROLL = 1;
		Standard.DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
