/*
 * Draws a soft, round stroke piece by piece: each draw measures the current path, takes the
 * stretch from prevDistance to its end and strokes it with a blur mask whose radius follows the
 * pressure-based width. With mixing or blending on, the color is sampled from the canvas at the
 * path's end and the stretch is shaded with a gradient from the previous end color; otherwise the
 * start color is used. prevColor and prevDistance carry over between draw calls until destroy
 * resets them, and preferences are saved and loaded under this brush's own key.
 */
package com.drabelio.sketch.brushes.watercolor;

import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

import com.dalvetec.painterfull.Main;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.brushes.master.Brush;

public class RoundWatercolor extends Brush {
	
	/**
	 * startColor is the stroke color that destroy and the non-mixing branch return to; prevColor
	 * is the color the last segment ended on and the next gradient starts from.
	 */
	private int startColor, prevColor;
	private float pastSize;
	/**
	 * Path length where the next drawn stretch starts; kept within 200 units of the path's end and
	 * reset to 0 by destroy.
	 */
	private float prevDistance;

	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	
	public RoundWatercolor() {
		super();
		paint.setColor(PaintManager.color);
		init();
	}
	
	public RoundWatercolor(PaintTracer paint) {
		super();
		type = BrushManager.ROUND_WATERCOLOR;
		init();
		// Runs after init, so the given paint's settings replace those init took from
		// PaintManager; stroke style is applied again after each set.
		this.paint.set(paint);
		origPaint.set(paint);
		this.paint.setStyle(Paint.Style.STROKE);
		origPaint.setStyle(Paint.Style.STROKE);
		startColor = paint.getColor();
		prevColor = startColor;
	}

	private void init() {

		paint.setColor(PaintManager.color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.set( paint);
		origPaint.set( paint);
		paint.setStyle(Paint.Style.STROKE);
		origPaint.setStyle(Paint.Style.STROKE);
		startColor = PaintManager.color;
		prevColor = startColor;
		pastSize = PaintManager.width;
	}

	@Override
	public void draw(Canvas canvas, boolean selected) {
		if(mixOn)  {
			if ((mixValue -= mixDecay) < 0) mixValue = 0;
		}

    	paint.setAlpha( origPaint.getAlpha() );
    	int alpha = origPaint.getAlpha();
        if(fadeOut) {
			if ((alphaValue -= alphaDecay) < 0) alphaValue = 0;
        	alpha = (int) (alpha * (alphaValue / 100));
			if(alpha < 0) alpha = 0;
	    	paint.setAlpha(alpha);
        }

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		PathMeasure measure = new PathMeasure(path, false);
		float distance = measure.getLength();

		float[] start = new float[2];
		measure.getPosTan(prevDistance, start, null);
		float[] end = new float[2];
		measure.getPosTan(distance, end, null);

		//set the color
		int to = paint.getColor();
		if(mixOn || blend) {
			to = getBlendColor(end[0], end[1], paint.getColor(), (int) (paint.getStrokeWidth() * 2), (int) (paint.getAlpha() * .5f));
        	// Without blend, the color only moves a fraction mixDecay * 0.1 of the way from the
        	// previous color to the sampled one, so mixing changes gradually across segments.
        	if (!blend) to = walkToColor(prevColor, to, this.mixDecay * .1f);
        	int start2 = Color.argb(Color.alpha(prevColor), Color.red(prevColor), Color.green(prevColor), Color.blue(prevColor));
        	Shader shader = new LinearGradient(start[0], start[1], end[0], end[1], new int[]{start2, to}, new float[]{0, 1}, Shader.TileMode.CLAMP );
        	paint.setShader(shader);
		}
		else {
			paint.setColor(startColor);
			paint.setAlpha(alpha);
		}

		//find width
        size = pastSize;
        float pressure = Pressure.pressure;
        float width = PaintManager.width;
        // Pressure scales width only in modes SIZE and BOTH; other modes use the full width.
        int newSize = (int) (((Pressure.mode == Pressure.SIZE || Pressure.mode == Pressure.BOTH) ? pressure : 1) * width);
        if(newSize == 0) newSize = 1;
        size = newSize;
        pastSize = size;
		paint.setStrokeWidth(size);

		//find blur
		int blur = (int) (size < 20 ? (size / 2f) : 10);
		if(blur < 1) blur = 1;

		//readjust the brush strength
        pressure *= (size + blur) / size;

		//store pressure
		if(pressure > maxPressure) maxPressure = pressure;
		
		paint.setMaskFilter(new BlurMaskFilter( blur,  BlurMaskFilter.Blur.NORMAL));
		Path segment = new Path();
		measure.getSegment(prevDistance, distance, segment, true);
		// Once the drawn span reaches 200 units, prevDistance moves to 200 units before the end,
		// so each call redraws at most the last 200 units.
		if(distance - prevDistance < 200);
		else prevDistance = distance - 200;
		
		prevColor = to;

		paint.setStrokeWidth(size);
		canvas.drawPath(getPath(segment, size), paint);

        prevPressure = pressure;
			
	}

	private Path getPath(Path segment, float size) {
		return segment;
	}

	private int walkToColor(int start, int end, float perc) {
		int a1 = Color.alpha(start);
		int r1 = Color.red(start);
		int g1 = Color.green(start);
		int b1 = Color.blue(start);
		int a2 = Color.alpha(end);
		int r2 = Color.red(end);
		int g2 = Color.green(end);
		int b2 = Color.blue(end);
		int a = clamp((int) ((a2 - a1) * perc) + a1);
		int r = clamp((int) ((r2 - r1) * perc) + r1);
		int g = clamp((int) ((g2 - g1) * perc) + g1);
		int b = clamp((int) ((b2 - b1) * perc) + b1);
		int color = Color.argb(a, r, g, b);
		return color;
	}

	private int clamp(int n) {
		if(n < 0) n = 0;
		if(n > 255) n = 255;
		return n;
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
		Brush brush = new RoundWatercolor();
		brush.load(Main.prefs);
		return brush;
	}

	@Override
	public void save(SharedPreferences prefs) {
		PREF_KEY = "ROUNDED_WATERCOLOR";
		super.save(prefs);
	}

	@Override
	public void load(SharedPreferences prefs) {
		PREF_KEY = "ROUNDED_WATERCOLOR";
		DEFAULT_BLEND_MIX_IN = true;
		DEFAULT_BLEND_MIX_AMOUNT = 1.5f;
		DEFAULT_PRESSURE_EFFECTS = 1;
		super.load(prefs);
	}
}
