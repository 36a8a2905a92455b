/*
 * Draws a filled, outlined rectangle as the brush head at each stroke sample, sized by pressure
 * and turned by angle. The constructor builds a 40-by-100 rectangle centred on the origin once.
 * drawHead copies that template to the sample point, then paints it in the stroke colour with a
 * one-pixel outline whose alpha follows pressure.
 */
package com.drabelio.sketch.brushes.harmony;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.Standard;

public class Blocks extends Standard{

	private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public Blocks(){
		path.moveTo(-20, -50);
		path.lineTo(20, -50);
		path.lineTo(20, 50);
		path.lineTo(-20, 50);
		path.lineTo(-20, -50);
		path.close();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	public Brush copy(){
		Brush ret = new Blocks();
		ret.load(Main.prefs);
		return ret;
	}
	
	@Override
	public void drawHead(Canvas can, float x, float y, float pressure,
			float anglef, int color, boolean real) {
		// Pressure 0.5 gives alpha 127; pressure above 1 would pass 255, so it is clamped.
		int alpha = (int)(255*pressure);
		if(alpha > 255) alpha = 255;
		stroke.setAlpha(alpha);
		fill.setColor(color);
		Matrix mat = new Matrix();
		mat.setTranslate(x, y);
		// The template is centred on the origin, so scaling and rotating about (x, y) keep the
		// block centred on the sample; pressure 0.5 yields a 20-by-50 block.
		mat.postScale(pressure, pressure, x, y);
		mat.postRotate(anglef, x, y);
		Path path2 = new Path();
		path2.addPath(path);
		path2.transform(mat);
		can.drawPath(path2, fill);
		can.drawPath(path2, stroke);
	}
	
	public void save(SharedPreferences prefs){
		// PREF_KEY is a shared static, so it must be set before Standard reads or writes
		// preferences with it.
		Standard.PREF_KEY = "BLOCKS";
		super.save(prefs);
	}
	
	public void load(SharedPreferences prefs){
		Standard.PREF_KEY = "BLOCKS";
		Standard.DEFAULT_SPREAD = 0.8f;
		Standard.DEFAULT_HEAD_ROLL = 1;
		Standard.DEFAULT_PRESSURE_EFFECTS = 0;
		super.load(prefs);
	}

}
