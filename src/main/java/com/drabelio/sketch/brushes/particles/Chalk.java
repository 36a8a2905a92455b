/*
 * Draws a chalk dab as a scatter of filled circles on both sides of the stroke, and saves its
 * settings under "CHALK". drawHead moves the canvas to the touch point and places each particle at
 * a random side and distance along the perpendicular. Each particle's radius is scaled from the
 * brush size, and the dab's circle is then added to strokePath. copy builds a fresh instance and
 * fills it through load, so a copy takes the stored preferences, not this object's live fields.
 */
package com.drabelio.sketch.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ParticleBrush;

import custom.utils.UsefulMethods;

public class Chalk extends ParticleBrush {

	Path head;
    private Interpolator interp = new LinearInterpolator();

	public Chalk() {

	}

	public Chalk(PaintTracer paintTracer, Rotation rotationGPU, float spread, boolean pressureSize, boolean fadeOut,
				 int particles, float particleSize, float particleSizeJitter, float metallicity) {
		super(paintTracer, rotationGPU, spread, pressureSize, fadeOut, particles, particleSize, particleSizeJitter, metallicity);
        head = new Path();
		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paintTracer.getColor());
		head.addCircle(0, 0, 50, Path.Direction.CW);
	}
	
	@Override
	public Brush copy()
	{
		Brush copy = new Chalk();
        copy.load(Main.prefs);
		return copy;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float radius, float angle, int color, boolean isTouch) {
		angle = (float)Math.toRadians(angle);
		
		brushPaint.setColor(color);

		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(angle);
        // particles are scattered along the line perpendicular to the stroke direction
        float perpendicularAngle = (float) (angle + (Math.PI / 2));

		for (int i = 0; i < particles; i++) {
			float rand = (float) Math.random();
			// Draws of 0.5 or more give +1, so about half of the particles land on each side of
			// the stroke.
			int sign = rand >= 0.5f ? 1 : -1;
			if (metallicity > 0) {
				brushPaint.setColor(getMetallicColor(color));
			}
            // The value UsefulMethods.rand gives for the bounds particleSize - jitter and
            // particleSize + jitter is scaled by size/100; with size 50, particleSize 10 and
            // jitter 8 the bounds are 2 and 18, and a pick of 10 gives radius 5.
            float size = (float) ((this.size / 100f) *  UsefulMethods.rand(particleSize - jitter, particleSize + jitter));
            // The interpolator gets half the brush size and a random fraction, and the sign moves
            // the result to one side of the stroke.
            float distance = sign * interp.interpolate(this.size / 2f, (float) Math.random(), 1f);
            float cx = (float) (distance * Math.cos(perpendicularAngle));
			float cy = (float) (distance * Math.sin(perpendicularAngle));
			canvas.drawCircle(cx, cy, size, brushPaint);
		}

		canvas.restore();
		// The footprint radius is scaled by 100, so a radius of 0.2 adds a 20-pixel circle to
		// strokePath.
		this.strokePath.addCircle(x, y, 100 * radius, Path.Direction.CW);
	}

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "CHALK";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        // The key and defaults are set before super.load so that the call reads this brush's
        // entries and falls back to chalk defaults.
        PREF_KEY = "CHALK";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_PRESSURE_EFFECTS = 1;
        DEFAULT_PARTICLES = 14;
        DEFAULT_PARTICLES_SIZE = 10.0f;
        DEFAULT_PARTICLES_SIZE_JITTER = 8.0f;
        DEFAULT_PARTICLES_METALLICITY = 0;
        super.load(prefs);
    }

}
