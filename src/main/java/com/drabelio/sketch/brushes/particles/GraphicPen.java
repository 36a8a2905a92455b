/*
 * Draws a graphic-pen dab as small bars scattered inside a disc around the touch point, and saves
 * its settings under "GRAPHIC_PEN". The canvas is turned by slant plus the stroke angle before the
 * bars are drawn. Each bar is drawn with a stroke as wide as particleSize. As with the other
 * particle brushes, copy returns a new instance that load fills from the stored preferences, not
 * from this object's current fields.
 */
package com.drabelio.sketch.brushes.particles;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.painterfull.Main;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Rotation;
import com.drabelio.sketch.brushes.master.Brush;
import com.drabelio.sketch.brushes.master.ParticleBrush;

public class GraphicPen extends ParticleBrush {

    private Interpolator interp = new LinearInterpolator();
    private int slant = 45;

	public GraphicPen() {

	}

	public GraphicPen(PaintTracer paintTracer, Rotation rotationGPU, float spread, boolean pressureSize,
					  boolean fadeOut, int particles, float particleSize, float particleSizeJitter, float metallicity,
					  int slant) {
		super(paintTracer, rotationGPU, spread, pressureSize, fadeOut, particles, particleSize, particleSizeJitter, metallicity);
        type = BrushManager.SPRAYER;
	}
	
	@Override
	public Brush copy()
	{
		Brush copy = new GraphicPen();
        copy.load(Main.prefs);
		return copy;
	}

    @Override
    public void drawHead(Canvas canvas, float x, float y, float radius, float angle, int color, boolean isTouch) {

        brushPaint.setColor(color);

        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(slant + angle);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(particleSize);

        for (int i = 0; i < particles; i++) {
            // A random direction and a distance spread evenly over 0 to size/2 crowd the particles
            // toward the centre, rather than spreading them evenly over the disc's area.
            float angle2 = (float) ((float) Math.random() * 2 * Math.PI);
            float size = (float) ((this.size / 100f) * particleSize);
            float distance = (float) (this.size / 2f * Math.random());
            float cx = (float) (distance * Math.cos(angle2));
            float cy = (float) (distance * Math.sin(angle2));
            if (metallicity > 0) {
                brushPaint.setColor(getMetallicColor(color));
            }
            // A line one pixel long, drawn at stroke width particleSize, marks each particle as a
            // short bar as wide as particleSize.
            canvas.drawLine(cx, cy, cx, cy + 1, brushPaint);
        }

        brushPaint.setStyle(Paint.Style.STROKE);
        // After the dab the shared paint is left with a 1-pixel stroke.
        brushPaint.setStrokeWidth(1);
        canvas.restore();
        // The footprint added to strokePath has a radius of 100 times radius, so 0.1 gives a
        // 10-pixel circle.
        this.strokePath.addCircle(x, y, 100 * radius, Path.Direction.CW);
    }

    @Override
    public void save(SharedPreferences prefs) {
        PREF_KEY = "GRAPHIC_PEN";
        super.save(prefs);
    }

    @Override
    public void load(SharedPreferences prefs) {
        PREF_KEY = "GRAPHIC_PEN";
        DEFAULT_SPREAD = 0.4f;
        DEFAULT_HEAD_ROLL = 0;
        DEFAULT_PRESSURE_EFFECTS = 1;
        DEFAULT_PARTICLES = 10;
        DEFAULT_PARTICLES_SIZE = 10.0f;
        // A zero jitter default fits drawHead, which uses particleSize directly and never reads
        // jitter.
        DEFAULT_PARTICLES_SIZE_JITTER = 0f;
        DEFAULT_PARTICLES_METALLICITY = 0f;
        super.load(prefs);
    }

}
