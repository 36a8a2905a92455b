/*
 * Paints a soft watercolor stroke. Each draw call measures the current stroke path and draws only
 * its tail, from the last stored distance to the end, as a blurred round stroke, then records the
 * painted area. Width comes from the global brush width and pen pressure. Color is either the
 * fixed start color or, when mixing or blending is on, a gradient from the previous call's color
 * to a color sampled at the path end. prevColor and prevDistance carry state from one draw call to
 * the next, and destroy resets them for the next stroke.
 */
package com.dalvetec.painter.brushes.watercolor;

import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.painterfull.PainterMain;

public class RoundWatercolor extends Brush {

    /**
     * Global color captured in init; it is drawn when neither mixing nor blending is on, and
     * destroy resets prevColor to it.
     */
    private int startColor;
	private int prevColor;
    private float pastSize;
    /**
     * Distance along the path where the next draw call starts its segment; it stays at most 200
     * units behind the path end.
     */
    private float prevDistance;
    /**
     * Snapshot of paint taken in init; draw reads its alpha on every call, so fading starts from
     * the original alpha and not from the last faded one.
     */
    PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	public RoundWatercolor() {
		super();
		init();
	}
	
	public RoundWatercolor(PaintTracer paint) {
		
		type = 170;
		init();
	}
	
	/**
	 * Sets up a round stroke in the current global color and copies it into origPaint; both
	 * constructors call this.
	 */
	private void init() {
		paint.setColor(PaintManager.color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.set(paint);
		origPaint.set(paint);
		paint.setStyle(Paint.Style.STROKE);
		origPaint.setStyle(Paint.Style.STROKE);

        startColor = PaintManager.color;
		prevColor = startColor;
        pastSize = PaintManager.width;
	}
	
	@Override
	public void draw(Canvas canvas, boolean force) {

        if(mixOn) {
            // mixValue drops by mixDecay on every draw call and stops at 0.
            mixValue -= mixDecay;
            if (mixValue < 0) mixValue = 0;
        }
		
		paint.setAlpha(origPaint.getAlpha());
		
		int alpha = origPaint.getAlpha();
		if(fadeOut) {
			// alphaValue falls by alphaDecay on every call and stops at 0; the original alpha is
			// then scaled by alphaValue/100.
			alphaValue = alphaValue-alphaDecay;
			if(alphaValue < 0) alphaValue = 0;
			alpha = (int)(alpha*(alphaValue/100));
			if(alpha < 0) alpha = 0;
			paint.setAlpha(alpha);
		}
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // forceClosed is false, so the open stroke is measured as drawn. posBeg is the point at
        // prevDistance and posEnd is the last point.
        PathMeasure measure = new PathMeasure(path, false);
        float len = measure.getLength();
        float[] posBeg = new float[2];
        measure.getPosTan(prevDistance, posBeg, null);
        float[] posEnd = new float[2];
        measure.getPosTan(len, posEnd, null);
		
		int brushColor = paint.getColor();
		if(mixOn || blend) {
			// Samples a color at the path end, passing twice the stroke width and half the paint
			// alpha.
			int newBrushColor = getBlendColor(posEnd[0], posEnd[1], paint.getColor(), (int)(paint.getStrokeWidth()*2), (int)(paint.getAlpha()*0.5f));
			// Blend uses the sampled color as it is. Mix moves prevColor only a tenth of mixDecay
			// toward it, so the color shifts gradually over many calls.
			brushColor = blend ? newBrushColor : walkToColor(prevColor, newBrushColor, mixDecay*0.1f);
			int startColor = Color.argb(Color.alpha(prevColor), Color.red(prevColor), Color.green(prevColor), Color.blue(prevColor));
            // The gradient runs from the last call's color at the segment start to the new color
            // at the end, so consecutive segments join without a color step.
            LinearGradient linearGradient = new LinearGradient(posBeg[0], posBeg[1], posEnd[0], posEnd[1], new int[] {startColor, brushColor}, new float[] {0, 1}, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
		} else {
			paint.setColor(startColor);
			paint.setAlpha(alpha);
		}

        size = pastSize;
        float pressure = Pressure.pressure;
		
        // Pressure scales the global width only in pressure modes 0 and 2. The cast truncates, and
        // a result of 0 is raised to 1, which also keeps the division below from dividing by zero.
        size = (int)(PaintManager.width * ((Pressure.mode == 0 || Pressure.mode == 2) ? pressure : 1));
        size = size == 0 ? 1 : size;
        pastSize = size;

        paint.setStrokeWidth(size);

        // The blur radius is half the width below 20 and 10 from there on, with a minimum of 1.
        // Width 8 gives 4, width 1 gives 0 raised to 1, and width 30 gives 10.
        int blurSize = (int)(size < 20 ? size/2f : 10f);
        blurSize = blurSize < 1 ? 1 : blurSize;

        {
            // percentActual is how much the blur widens the stroke. Width 8 with blur 4 scales
            // pressure by 12/8 = 1.5 before it is compared with maxPressure.
            float percentActual = (size + blurSize)/(size);
            pressure = pressure*percentActual;
            if(pressure > maxPressure) { maxPressure = pressure; }
        }

		paint.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));


        Path segment = new Path();
        measure.getSegment(prevDistance, len, segment, true);

        // Once the segment reaches 200 units, the next call starts 200 before the current end.
        // With len 500 and prevDistance 0, this call draws 0 to 500 and the next call starts at
        // 300. Shorter segments keep the old start, so the tail grows until it reaches 200.
        if(!(len-prevDistance < 200)) {
            prevDistance = len - 200;
        }
		
		// Stored after the color is chosen, so the next call's gradient starts where this one
		// ended.
		prevColor = brushColor;
		
		paint.setStrokeWidth(size);

        Path path = getPath(segment, size);
		canvas.drawPath(path, paint);
		
		//Needed for updateStrokeRect (since rendered items are smoothed around the path)
        Path r = new Path();
		// getFillPath turns the stroke into its outline, so the bounds include half the stroke
		// width. The blur is added on each side because it reaches beyond that outline.
		paint.getFillPath(path, r);
        RectF bounds = new RectF();
        r.computeBounds(bounds, false);
        // An empty segment gives zero-size bounds, and then the rectangle is not updated.
        if(bounds.width() > 0 || bounds.height() > 0) {
            updateStrokeRect(bounds.left - blurSize, bounds.top - blurSize, bounds.right + blurSize, bounds.bottom + blurSize);
        }

		prevPressure = pressure;
	}
	
	/**
	 * Returns the given segment as it is, so the segment is drawn directly.
	 */
	private Path getPath(Path path, float radius) {
        return path;
	}
	
	/**
	 * Steps each channel linearly from startColor toward endColor. With red going from 100 to 200
	 * and percentage 0.15, red becomes (int)(100 * 0.15) + 100 = 115. Results are clamped to 0 to
	 * 255, which matters when percentage lies outside 0 to 1.
	 */
	private int walkToColor(int startColor, int endColor, float percentage) {
		int a1 = Color.alpha(startColor);
		int r1 = Color.red(startColor);
		int g1 = Color.green(startColor);
		int b1 = Color.blue(startColor);
		
		int a2 = Color.alpha(endColor);
		int r2 = Color.red(endColor);
		int g2 = Color.green(endColor);
		int b2 = Color.blue(endColor);

		final int a = (int) ((a2 - a1) * percentage) + a1;
		final int r = (int) ((r2 - r1) * percentage) + r1;
		final int g = (int) ((g2 - g1) * percentage) + g1;
		final int b = (int) ((b2 - b1) * percentage) + b1;
		
		return Color.argb(this.clamp(a), this.clamp(r), this.clamp(g), this.clamp(b));
	}
	
	private int clamp(int input) {
		if(input < 0) input = 0;
		if(input > 255) input = 255;
		
		return input;
	}
	
	@Override
	public void destroy() {
		super.destroy();
        prevColor = startColor;
		prevDistance = 0;
		paint.setColor(origPaint.getColor());
	}

	@Override
	public Brush copy() {
		// The copy is a fresh brush whose settings are read from the stored preferences, not from
		// this instance's fields.
		Brush brush = new RoundWatercolor();
		brush.load(PainterMain.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
        // The key is set before super.save so the settings are written under it.
        PREF_KEY = "ROUNDED_WATERCOLOR";
        super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
        PREF_KEY = "ROUNDED_WATERCOLOR";
		// These defaults are set before super.load reads the preferences.
		DEFAULT_BLEND_MIX_IN = true;
		DEFAULT_BLEND_MIX_AMOUNT = 1.5f;
        DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
}
