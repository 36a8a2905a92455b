/*
 * GraphicPen is a particle brush that makes short marks scattered inside a disc around the head.
 * Each mark is drawn with a stroke width equal to the particle size. The canvas is turned by a
 * fixed slant added to the stroke angle. Its settings are stored under the "GRAPHIC_PEN"
 * preference key.
 */
package com.dalvetec.painter.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painter.brushes.master.ParticleBrush;
import com.dalvetec.painterfull.PainterMain;

public class GraphicPen extends ParticleBrush {

	private Interpolator interp = new LinearInterpolator();
	/**
	 * Added to the incoming angle before rotating the canvas.
	 */
	private int slant = 45;
	
	public GraphicPen() {
		type = 173;
	}
	
	public Brush copy() {
		Brush brush = new GraphicPen();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	public void drawHead(Canvas canvas, float x, float y, float size, float angle, int color, boolean first) {

		brushPaint.setColor(color);
		
		canvas.save();
		canvas.translate(x, y );
		canvas.rotate(slant + angle);
		
		brushPaint.setStyle(Paint.Style.STROKE);
		// Uses particleSize directly, so the mark width does not scale with the brush size.
		brushPaint.setStrokeWidth(particleSize);
		
		for(int i = 0; i < particles; i++) {
			
			float direction = (float) (Math.random() * 2 * Math.PI);
			float psize = this.size / 100 * particleSize;
			float offset =  (float) (this.size / 2 * Math.random());
			float px = (float) (offset * Math.cos(direction));
			float py = (float) (offset * Math.sin(direction));
			if(metallicity > 0.0f) brushPaint.setColor(getMetallicColor(color));
			
			// A one-unit line drawn with a wide stroke yields a small mark whose thickness is the
			// particle size, oriented by the rotated canvas.
			canvas.drawLine(px, py, px, py + 1, brushPaint);

		}
		
		// Leaves the paint as a one-unit stroke after the call, whatever width the loop used.
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeWidth(1);
		
		canvas.restore();
		
		updateStrokeRect(x - 100*size, y - 100*size, x + 100*size, y + 100*size);
		
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "GRAPHIC_PEN";
		super.save(prefs);
	}

	/**
	 * Jitter and head roll default to zero here, so mark sizes stay uniform unless stored settings
	 * say otherwise.
	 */
	public void load(SharedPreferences prefs) {
		PREF_KEY = "GRAPHIC_PEN";
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 0;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_PARTICLES = 10;
		DEFAULT_PARTICLES_SIZE = 10;
		DEFAULT_PARTICLES_SIZE_JITTER = 0;
		DEFAULT_PARTICLES_METALLICITY = 0;
		super.load(prefs);
	}

}
