/*
 * Chalk is a particle brush that stamps a row of filled dots across the stroke at each head
 * position, mostly on a line at right angles to the stroke direction. Per-dot size comes from the
 * inherited particle settings. Stored settings live under the "CHALK" preference key. The defaults
 * below are set before the parent loads them.
 */
package com.dalvetec.painter.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.brushes.master.ParticleBrush;
import com.dalvetec.painterfull.PainterMain;

public class Chalk extends ParticleBrush {

	/**
	 * Supplies each dot's distance from the head centre, from half the brush size and a random
	 * fraction in [0, 1).
	 */
	private Interpolator interp = new LinearInterpolator();

	Path head = new Path();

	/**
	 * Copies the base paint's colour so the brush paint starts matching it before any stroke is
	 * drawn.
	 */
	public Chalk() {
		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paint.getColor());
		head.addCircle(0, 0, 50, Path.Direction.CW);
	}

	/**
	 * Returns a fresh Chalk loaded from the shared preferences, so the copy reflects stored
	 * settings, not unsaved field changes on this instance.
	 */
	public Brush copy() {
		Brush brush = new Chalk();
		brush.load(PainterMain.prefs);
		return brush;
	}
	
	public void drawHead(Canvas canvas, float x, float y, float size, float angle, int color, boolean first) {
		float rads = (float) Math.toRadians(angle);
		
		brushPaint.setColor(color);
		
		canvas.save();
		canvas.translate(x, y );
		canvas.rotate(rads);
		
		// Particles are scattered along the line perpendicular to the stroke angle
		float lineAngle = (float) (rads + Math.PI / 2);
		
		// One dot per particle; a particles value of zero or less draws nothing but still widens
		// the stroke rect.
		for(int i = 0; i < particles; i++) {
			// With particleSize 10 and jitter 8, the bounds passed to rand are 2 and 18, and a
			// brush size of 50 scales the draw by 0.5.
			float psize = this.size / 100 * UsefulMethods.rand(particleSize - jitter, particleSize + jitter);
			
			// Random sign puts the dot on either side of the centre with equal odds.
			float direction = Math.random() < 0.5 ? -1f : 1f;
			float offset =  direction * interp.interpolate(this.size / 2, (float) Math.random(), 1);
			float px = (float) (offset * Math.cos(lineAngle));
			float py = (float) (offset * Math.sin(lineAngle));
			if(metallicity > 0.0f) brushPaint.setColor(getMetallicColor(color));
			
			canvas.drawCircle(px, py, psize, brushPaint);
			
		}
		
		canvas.restore();
		
		// Marks a square reaching 100 times the size argument on each side of the head as changed,
		// for example 200 by 200 around the point when size is 1.
		updateStrokeRect(x - 100*size, y - 100*size, x + 100*size, y + 100*size);
		
	}

	public void save(SharedPreferences prefs) {
		PREF_KEY = "CHALK";
		super.save(prefs);
	}

	/**
	 * Subclass defaults are assigned before super.load runs, so the fields hold these values while
	 * the parent reads its stored settings.
	 */
	public void load(SharedPreferences prefs) {
		PREF_KEY = "CHALK";
		DEFAULT_SPREAD = 0.4f;
		DEFAULT_HEAD_ROLL = 1;
		DEFAULT_PRESSURE_EFFECTS = 1;
		DEFAULT_PARTICLES = 14;
		DEFAULT_PARTICLES_SIZE = 10;
		DEFAULT_PARTICLES_SIZE_JITTER = 8;
		DEFAULT_PARTICLES_METALLICITY = 0;
		super.load(prefs);
	}

}
