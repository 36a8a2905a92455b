/*
 * Rake is a particle brush that draws short tines across the head. Each tine starts at a random
 * point on the line normal to the stroke and runs along the stroke direction. Tine length comes
 * from the jittered particle size. Settings are stored under the "RAKE" preference key.
 */
package com.dalvetec.painter.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.master.ParticleBrush;
import com.dalvetec.painterfull.PainterMain;

public class Rake extends ParticleBrush {

	public void drawHead(Canvas canvas, float x, float y, float size, float angle, int color, boolean first) {
		float rads = (float) Math.toRadians(angle);

		brushPaint.setColor(color);

		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(rads);
		
		brushPaint.setStyle(Paint.Style.STROKE);

		// Quarter turn from the stroke angle, in radians, giving the line across the head on which
		// tine starts lie.
		float normal = (float) (rads + Math.PI / 2);
		
		for(int i = 0; i < particles; i++) {
			// ha picks which side of the centre the tine starts on, and hb picks whether it runs
			// forward or backward along the stroke; each is plus or minus one with equal odds.
			double ha = Math.random();
			ha = (ha >= 0.5f)?1f:-1f;
			double hb = Math.random();
			hb = (hb >= 0.5f)?1f:-1f;
			float psize = this.size / 100 * UsefulMethods.rand(particleSize - jitter, particleSize + jitter);
			
			// Tine start is spread across the head, the tine runs along the stroke angle
			float offset = (float) (this.size / 2 * Math.random());
			// With size 40 and a random value 0.5, the start lies 10 units from the centre along
			// the normal, on the side ha chose.
			float px = (float) (offset * ha * Math.cos(normal));
			float py = (float) (offset * ha * Math.sin(normal));
			// The tine end is psize away from its start along the stroke angle, flipped when hb is
			// -1.
			float lx = (float) (px + hb * psize * Math.cos(rads));
			float ly = (float) (py + hb * psize * Math.sin(rads));
			if(metallicity > 0.0f) brushPaint.setColor(getMetallicColor(color));
			
			canvas.drawLine(px, py, lx, ly, brushPaint);

		}
		
		canvas.restore();
		
		updateStrokeRect(x - 100*size, y - 100*size, x + 100*size, y + 100*size);
		
	}

	public Brush copy() {
		Brush brush = new Rake();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	public void save(SharedPreferences prefs) {
		PREF_KEY = "RAKE";
		super.save(prefs);
	}

	/**
	 * Defaults are set before super.load, so they are in place while the parent reads stored
	 * settings.
	 */
	public void load(SharedPreferences prefs) {
		PREF_KEY = "RAKE";
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_PARTICLES = 10;
		DEFAULT_PARTICLES_SIZE = 10;
		DEFAULT_PARTICLES_SIZE_JITTER = 8;
		DEFAULT_PARTICLES_METALLICITY = 20;
		super.load(prefs);
	}
	
}
