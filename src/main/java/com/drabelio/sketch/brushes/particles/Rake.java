/*
 * Draws a rake dab as short dashes laid along the stroke direction and spread across it on both
 * sides, and saves its settings under "RAKE". Each particle gets an anchor point on the
 * perpendicular through the touch point. From that anchor a dash runs forward or backward along
 * the stroke, with a length taken from the jittered particle size. The dab's circle is then added
 * to strokePath for the stroke's footprint.
 */
package com.drabelio.sketch.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ParticleBrush;

import custom.utils.UsefulMethods;

public class Rake extends ParticleBrush {

	public Rake() {

	}

	public Rake(PaintTracer paintTracer, Rotation rotationGPU, float spread, boolean pressureSize, boolean fadeOut, int particles, float particleSize, float particleSizeJitter, float metallicity) {
		super(paintTracer, rotationGPU, spread, pressureSize, fadeOut, particles, particleSize, particleSizeJitter, metallicity);

	}
	
	@Override
	public Brush copy()
	{
		Brush copy = new Rake();
        copy.load(Main.prefs);
		return copy;
	}

	@Override
	public void drawHead(Canvas canvas, float x, float y, float radius, float angle, int color, boolean isTouch) {
        angle = (float) Math.toRadians(angle);

        brushPaint.setColor(color);

        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);
        brushPaint.setStyle(Paint.Style.STROKE);

        float perpendicularAngle = (float) (angle + (Math.PI / 2));

        // The dash-length bounds are worked out once per dab; with particleSize 10 and jitter 8
        // they are 2 and 18.
        float jitterScale = particleSize - jitter;
        float jitterScale2 = particleSize + jitter;
        // short dashes along the stroke direction, scattered across the head
        for (int i=0; i < particles; i++) {
            float rand = (float) Math.random();
            int sign = rand >= 0.5f ? 1 : -1;
            rand = (float) Math.random();
            // A second coin flip, independent of the first, decides whether the dash runs forward
            // or backward from its anchor.
            int sign2 = rand >= 0.5f ? 1 : -1;
            float ps = (float) ((this.size / 100f) * UsefulMethods.rand(jitterScale, jitterScale2));
            // The anchor sits on the perpendicular, on the chosen side, at a distance spread
            // evenly up to half the brush size.
            float distance = sign * (float) (this.size / 2f * Math.random());
            float cx = (float) (distance * Math.cos(perpendicularAngle));
            float cy = (float) (distance * Math.sin(perpendicularAngle));
            // With size 50 and a pick of 10 from UsefulMethods.rand, ps is 5, so the dash ends 5
            // pixels from its anchor along angle.
            float cx2 = (float) (cx + (ps * sign2 * Math.cos(angle)));
            float cy2 = (float) (cy + (ps * sign2 * Math.sin(angle)));
            if (metallicity > 0) {
                brushPaint.setColor(getMetallicColor(color));
            }
            canvas.drawLine(cx, cy, cx2, cy2, brushPaint);
        }
        canvas.restore();
        strokePath.addCircle(x, y, 100 * radius, Path.Direction.CW);
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "RAKE";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "RAKE";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 1;
        DEFAULT_PRESSURE_EFFECTS = 1;
        DEFAULT_PARTICLES = 10;
        DEFAULT_PARTICLES_SIZE = 10.0f;
        DEFAULT_PARTICLES_SIZE_JITTER = 8f;
        DEFAULT_PARTICLES_METALLICITY = 20f;
        super.load(prefs);
    }

}
